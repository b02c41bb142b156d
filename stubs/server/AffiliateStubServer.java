// Stand-in for the affiliate network's servers, which cannot be reached from here: its API (api_url + route + method,
// with the login token in the "token" header) and its login page (login_url formatted with login_package). It listens
// on 127.0.0.1:8089 and computes every answer from the request and from its own data, stubs/server/data.json, which
// each start reads afresh (the path is relative to the working directory, the project root).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server for the API and the login page. A login token is issued by the login page and checked on every API call
 * (401 when missing, unknown or logged out); logout answers 200 whatever the token. Replies, notification settings,
 * push tokens and generated links are kept in memory for the life of the server.
 */
public class AffiliateStubServer {
    private static final int PORT = 8089;
    private static final String BASE_URL = "http://localhost:" + PORT + "/";
    private static final String DATA_FILE = "stubs/server/data.json";
    private static final String LINK_BASE = "http://l.alvemex.example/";
    private static final int DEFAULT_PAGE_SIZE = 20;
    /** Parsed by the app's Helpers/Date ("yyyy-MM-dd KK:mm:ss", lenient), which reads 24-hour hours right. */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Dates in the data file written relative to the day the server starts, e.g. "now-3d 14:05:00". */
    private static final Pattern RELATIVE_DATE = Pattern.compile("now-(\\d+)d (\\d\\d:\\d\\d:\\d\\d)");

    private final HttpServer http;
    private final JsonObject data;
    /** Login tokens issued and not logged out, each with its account and the push token sent with it. */
    private final Map<String, Session> sessions = new HashMap<>();

    private static class Session {
        final JsonObject account;
        String pushToken;

        Session(JsonObject account) {
            this.account = account;
        }
    }

    private AffiliateStubServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Binds 127.0.0.1:8089 with a fresh copy of the state read from stubs/server/data.json.
     */
    public static AffiliateStubServer start() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            JsonObject data = resolveDates(JsonParser.parseString(text), LocalDate.now()).getAsJsonObject();
            return new AffiliateStubServer(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Runs the server until the process is ended; the server's own thread keeps the JVM alive.
     */
    public static void main(String[] args) {
        start();
        System.out.println("Affiliate network stub on " + BASE_URL + ", login page " + BASE_URL + "login/com.alvemex");
    }

    /**
     * Test hook: the minimum app version that provision reports from now on.
     */
    public synchronized void setVersionMin(String versionMin) {
        data.getAsJsonObject("android").addProperty("versionMin", versionMin);
    }

    /**
     * The push token last sent with this login token, or null.
     */
    public synchronized String pushToken(String loginToken) {
        Session session = sessions.get(loginToken);
        return session == null ? null : session.pushToken;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/login/")) {
                loginPage(exchange, path.substring("/login/".length()));
            } else if (path.equals("/logged-in")) {
                html(exchange, 200, "<p>You are logged in.</p>");
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                image(exchange, path);
            } else if (path.equals("/logout")) {
                logout(exchange);
            } else {
                api(exchange, path.substring(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(exchange, 500, error("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    // ---- Login page -------------------------------------------------------------------------------------------

    /**
     * GET shows the form; POST checks the pair: a good one redirects to logged-in?token=..., whose only query
     * parameter is the new login token; a bad one shows the form again with an error.
     */
    private void loginPage(HttpExchange exchange, String loginPackage) throws IOException {
        if (loginPackage.isEmpty() || loginPackage.contains("/")) {
            html(exchange, 404, "<p>No such page.</p>");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            html(exchange, 200, loginForm(loginPackage, "", null));
            return;
        }
        Map<String, String> form = form(body(exchange));
        String email = form.containsKey("email") ? form.get("email").trim() : "";
        String password = form.containsKey("password") ? form.get("password") : "";
        for (JsonElement item : data.getAsJsonArray("accounts")) {
            JsonObject account = item.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email) && account.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, new Session(account));
                exchange.getResponseHeaders().set("Location", BASE_URL + "logged-in?token=" + token);
                exchange.sendResponseHeaders(302, -1);
                return;
            }
        }
        html(exchange, 200, loginForm(loginPackage, email, "Wrong e-mail or password."));
    }

    private static String loginForm(String loginPackage, String email, String error) {
        return "<h1>Log in</h1>"
                + (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"/login/" + escape(loginPackage) + "\">"
                + "<p><label>E-mail <input type=\"email\" name=\"email\" value=\"" + escape(email) + "\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Log in</button></p>"
                + "</form>";
    }

    /**
     * Ends the session of the token sent, if any. Never 401: the app clears its token only on this call's success.
     */
    private void logout(HttpExchange exchange) throws IOException {
        Session session = sessions.remove(loginToken(exchange));
        JsonObject reply = new JsonObject();
        reply.addProperty("loggedOut", session != null);
        json(exchange, 200, reply);
    }

    // ---- API --------------------------------------------------------------------------------------------------

    private void api(HttpExchange exchange, String route) throws IOException {
        Session session = sessions.get(loginToken(exchange));
        if (session == null) {
            json(exchange, 401, error("Missing or unknown login token"));
            return;
        }
        JsonObject account = session.account;
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = post ? form(body(exchange)) : new HashMap<>();
        if (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        String[] parts = route.split("/");

        if (!post && route.equals("account")) {
            JsonObject reply = new JsonObject();
            for (String key : new String[]{"role", "name", "email", "registerDate", "avatar"}) {
                reply.addProperty(key, account.get(key).getAsString());
            }
            json(exchange, 200, reply);
        } else if (!post && route.equals("affiliate/provision")) {
            JsonObject reply = new JsonObject();
            reply.add("Android", data.get("android"));
            reply.add("notificationStatus", account.get("notificationStatus"));
            reply.add("usefulLinks", data.get("usefulLinks"));
            json(exchange, 200, reply);
        } else if (!post && route.equals("affiliate/earnings")) {
            json(exchange, 200, earnings(account, "approved"));
        } else if (!post && route.equals("affiliate/earnings/pending")) {
            json(exchange, 200, earnings(account, "pending"));
        } else if (!post && route.equals("affiliate/advertisers/all")) {
            JsonArray advertisers = new JsonArray();
            for (JsonElement item : data.getAsJsonArray("advertisers")) {
                JsonObject advertiser = item.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("id", advertiser.get("id"));
                row.add("name", advertiser.get("name"));
                row.add("logo", advertiser.get("logo"));
                row.add("url", advertiser.get("url"));
                advertisers.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("advertisers", advertisers);
            json(exchange, 200, reply);
        } else if (!post && route.equals("affiliate/dashboard")) {
            dashboard(exchange, account, query.get("period"));
        } else if (!post && route.equals("affiliate/conversions")) {
            conversions(exchange, account, query);
        } else if (!post && parts.length == 3 && route.startsWith("affiliate/conversions/")) {
            conversion(exchange, account, parts[2]);
        } else if (!post && route.equals("affiliate/messages")) {
            conversations(exchange, account, query);
        } else if (parts.length == 4 && route.startsWith("affiliate/messages/")) {
            JsonObject conversation = findConversation(account, parts[2], parts[3]);
            if (conversation == null) {
                json(exchange, 404, error("No such conversation"));
            } else if (post) {
                reply(exchange, account, conversation, form);
            } else {
                conversation.addProperty("unread", 0);
                JsonArray messages = new JsonArray();
                for (JsonElement message : conversation.getAsJsonArray("messages")) {
                    messages.add(messageJson(account, conversation, message.getAsJsonObject()));
                }
                JsonObject reply = new JsonObject();
                reply.add("messages", messages);
                json(exchange, 200, reply);
            }
        } else if (post && route.equals("affiliate/links")) {
            link(exchange, account, form.get("link"), form.get("name"));
        } else if (post && route.equals("affiliate/notifications/settings/add")) {
            settings(exchange, account, form.get("key"), form.get("value"));
        } else if (post && route.equals("affiliate/notifications/token/add")) {
            String token = form.get("token");
            if (token == null || token.isEmpty()) {
                json(exchange, 400, error("No push token"));
                return;
            }
            session.pushToken = token;
            JsonObject reply = new JsonObject();
            reply.addProperty("device", form.get("device"));
            reply.addProperty("token", token);
            json(exchange, 200, reply);
        } else {
            json(exchange, 404, error("No route " + exchange.getRequestMethod() + " " + route));
        }
    }

    /** Commission of the account's conversions in this status. */
    private static JsonObject earnings(JsonObject account, String status) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement item : account.getAsJsonArray("conversions")) {
            JsonObject conversion = item.getAsJsonObject();
            if (conversion.get("status").getAsString().equals(status)) {
                sum = sum.add(commission(conversion));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("earnings", money(sum));
        return reply;
    }

    /**
     * Clicks, commissions (conversions not canceled) and their value for the days of the period, counted back from
     * today.
     */
    private void dashboard(HttpExchange exchange, JsonObject account, String period) throws IOException {
        LocalDate today = LocalDate.now();
        LocalDate to = today;
        LocalDate from;
        if ("today".equals(period)) {
            from = today;
        } else if ("yesterday".equals(period)) {
            from = today.minusDays(1);
            to = from;
        } else if ("last7Days".equals(period)) {
            from = today.minusDays(6);
        } else if ("last30Days".equals(period)) {
            from = today.minusDays(29);
        } else {
            json(exchange, 400, error("Unknown period"));
            return;
        }
        int clicks = 0;
        for (JsonElement item : account.getAsJsonArray("clicks")) {
            if (inRange(item.getAsJsonObject().get("date").getAsString(), from, to)) {
                clicks += item.getAsJsonObject().get("count").getAsInt();
            }
        }
        int count = 0;
        BigDecimal value = BigDecimal.ZERO;
        for (JsonElement item : account.getAsJsonArray("conversions")) {
            JsonObject conversion = item.getAsJsonObject();
            if (!conversion.get("status").getAsString().equals("canceled") && inRange(conversion.get("orderDate").getAsString(), from, to)) {
                count++;
                value = value.add(commission(conversion));
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("clickCount", String.valueOf(clicks));
        stats.addProperty("commissionCount", String.valueOf(count));
        stats.addProperty("commissionValue", money(value));
        stats.addProperty("currency", "lei");
        JsonObject reply = new JsonObject();
        reply.addProperty("period", period);
        reply.add("stats", stats);
        json(exchange, 200, reply);
    }

    /** The account's conversions, newest first, one page of them. */
    private void conversions(HttpExchange exchange, JsonObject account, Map<String, String> query) throws IOException {
        JsonObject reply = page(account.getAsJsonArray("conversions"),
                (a, b) -> b.get("orderDate").getAsString().compareTo(a.get("orderDate").getAsString()), query);
        if (reply == null) {
            json(exchange, 400, error("Bad page or pageSize"));
            return;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement item : reply.remove("items").getAsJsonArray()) {
            rows.add(conversionJson(item.getAsJsonObject()));
        }
        reply.add("conversions", rows);
        json(exchange, 200, reply);
    }

    private void conversion(HttpExchange exchange, JsonObject account, String orderNumber) throws IOException {
        for (JsonElement item : account.getAsJsonArray("conversions")) {
            JsonObject conversion = item.getAsJsonObject();
            if (conversion.get("orderNumber").getAsString().equals(orderNumber)) {
                JsonArray products = new JsonArray();
                for (JsonElement product : conversion.getAsJsonArray("products")) {
                    products.add(productJson(conversion, product.getAsJsonObject()));
                }
                JsonObject reply = new JsonObject();
                reply.add("details", conversionJson(conversion));
                reply.add("products", products);
                json(exchange, 200, reply);
                return;
            }
        }
        json(exchange, 404, error("No such conversion"));
    }

    private JsonObject conversionJson(JsonObject conversion) {
        JsonObject advertiser = advertiser(conversion.get("advertiserId").getAsInt());
        String orderDate = conversion.get("orderDate").getAsString();
        String clickDate = conversion.get("clickDate").getAsString();
        JsonObject row = new JsonObject();
        row.add("orderNumber", conversion.get("orderNumber"));
        row.add("orderStatus", conversion.get("status"));
        row.add("advertiserId", conversion.get("advertiserId"));
        row.add("advertiserName", advertiser.get("name"));
        row.addProperty("orderDate", orderDate);
        row.addProperty("clickDate", clickDate);
        // Seconds from the click to the order.
        row.addProperty("recurringTime", Duration.between(LocalDateTime.parse(clickDate, DATE_FORMAT),
                LocalDateTime.parse(orderDate, DATE_FORMAT)).getSeconds());
        row.add("hash", conversion.get("hash"));
        row.add("psLink", conversion.get("psLink"));
        row.add("refererPage", conversion.get("refererPage"));
        row.addProperty("totalCommission", money(commission(conversion)));
        return row;
    }

    private static JsonObject productJson(JsonObject conversion, JsonObject product) {
        JsonObject row = new JsonObject();
        row.add("id", product.get("id"));
        row.add("name", product.get("name"));
        row.addProperty("amount", money(amount(product)));
        row.addProperty("commission", money(commission(product)));
        row.addProperty("commissionPercentage", money(product.get("commissionPercentage").getAsBigDecimal()));
        row.add("quantity", product.get("quantity"));
        row.add("status", conversion.get("status"));
        row.add("productImageUrl", product.get("image"));
        return row;
    }

    /** The account's conversations, the latest message first, one page of them. */
    private void conversations(HttpExchange exchange, JsonObject account, Map<String, String> query) throws IOException {
        JsonObject reply = page(account.getAsJsonArray("conversations"), (a, b) -> updateDate(b).compareTo(updateDate(a)), query);
        if (reply == null) {
            json(exchange, 400, error("Bad page or pageSize"));
            return;
        }
        JsonArray rows = new JsonArray();
        for (JsonElement item : reply.remove("items").getAsJsonArray()) {
            JsonObject conversation = item.getAsJsonObject();
            JsonObject advertiser = advertiser(conversation.get("advertiserId").getAsInt());
            JsonObject row = new JsonObject();
            row.add("id", conversation.get("id"));
            row.addProperty("updateDate", updateDate(conversation));
            row.add("title", conversation.get("title"));
            row.add("unread", conversation.get("unread"));
            row.add("favorite", conversation.get("favorite"));
            row.add("logo", advertiser.get("logo"));
            row.add("conversationUserId", conversation.get("advertiserId"));
            row.add("conversationUserName", advertiser.get("name"));
            rows.add(row);
        }
        reply.add("messages", rows);
        json(exchange, 200, reply);
    }

    private static String updateDate(JsonObject conversation) {
        String latest = "";
        for (JsonElement message : conversation.getAsJsonArray("messages")) {
            String date = message.getAsJsonObject().get("date").getAsString();
            if (date.compareTo(latest) > 0) {
                latest = date;
            }
        }
        return latest;
    }

    private static JsonObject findConversation(JsonObject account, String id, String advertiserId) {
        for (JsonElement item : account.getAsJsonArray("conversations")) {
            JsonObject conversation = item.getAsJsonObject();
            if (conversation.get("id").getAsString().equals(id) && conversation.get("advertiserId").getAsString().equals(advertiserId)) {
                return conversation;
            }
        }
        return null;
    }

    /** Name and avatar are the author's: the account's own for its messages, the advertiser's for the others. */
    private JsonObject messageJson(JsonObject account, JsonObject conversation, JsonObject message) {
        boolean mine = message.get("fromAffiliate").getAsBoolean();
        JsonObject author = mine ? account : advertiser(conversation.get("advertiserId").getAsInt());
        JsonObject row = new JsonObject();
        row.add("body", message.get("body"));
        row.add("date", message.get("date"));
        row.add("title", conversation.get("title"));
        row.add("recipientName", author.get("name"));
        row.add("recipientAvatar", mine ? account.get("avatar") : author.get("logo"));
        row.addProperty("currentUser", mine);
        return row;
    }

    /** Stores the account's reply at the end of the conversation; fewer than 3 characters is refused. */
    private void reply(HttpExchange exchange, JsonObject account, JsonObject conversation, Map<String, String> form) throws IOException {
        String body = form.containsKey("body") ? form.get("body").trim() : "";
        if (body.length() < 3) {
            json(exchange, 400, error("The message must have at least 3 characters"));
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("fromAffiliate", true);
        message.addProperty("body", body);
        message.addProperty("date", LocalDateTime.now().format(DATE_FORMAT));
        conversation.getAsJsonArray("messages").add(message);
        conversation.addProperty("unread", 0);
        JsonObject reply = new JsonObject();
        reply.add("message", messageJson(account, conversation, message));
        json(exchange, 200, reply);
    }

    /**
     * Builds a tracking link for an http(s) URL of one of the network's advertisers. A URL of an advertiser whose
     * terms the data marks not accepted gets error_terms instead, a site of no advertiser gets no link, and anything
     * else than an http(s) URL gets a top-level error.
     */
    private void link(HttpExchange exchange, JsonObject account, String url, String name) throws IOException {
        String host = null;
        try {
            URI uri = new URI(url == null ? "" : url.trim());
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                host = uri.getHost();
            }
        } catch (URISyntaxException e) {
            host = null;
        }
        if (host == null) {
            json(exchange, 400, error("The link must be an http or https URL"));
            return;
        }
        url = url.trim();
        JsonObject advertiser = null;
        for (JsonElement item : data.getAsJsonArray("advertisers")) {
            String advertiserHost = bareHost(URI.create(item.getAsJsonObject().get("url").getAsString()).getHost());
            String bare = bareHost(host);
            if (bare.equals(advertiserHost) || bare.endsWith("." + advertiserHost)) {
                advertiser = item.getAsJsonObject();
            }
        }
        JsonObject link = new JsonObject();
        link.addProperty("name", name);
        link.add("advertiserId", advertiser == null ? null : advertiser.get("id"));
        if (advertiser == null) {
            link.add("link", null);
            link.add("error_terms", null);
        } else if (!advertiser.get("termsAccepted").getAsBoolean()) {
            link.add("link", null);
            link.addProperty("error_terms", "Accept the terms of " + advertiser.get("name").getAsString() + " first");
        } else {
            if (!account.has("links")) {
                account.add("links", new JsonArray());
            }
            JsonArray links = account.getAsJsonArray("links");
            String code = null;
            for (JsonElement item : links) {
                if (item.getAsJsonObject().get("url").getAsString().equals(url)) {
                    code = item.getAsJsonObject().get("code").getAsString();
                }
            }
            if (code == null) {
                code = Long.toString(account.get("id").getAsLong() * 100000L + links.size() + 1, 36);
                JsonObject stored = new JsonObject();
                stored.addProperty("code", code);
                stored.addProperty("url", url);
                stored.addProperty("name", name);
                links.add(stored);
            }
            link.addProperty("link", LINK_BASE + code + "?url=" + URLEncoder.encode(url, "UTF-8"));
            link.add("error_terms", null);
        }
        JsonObject reply = new JsonObject();
        reply.add("link", link);
        json(exchange, 200, reply);
    }

    private static String bareHost(String host) {
        host = host.toLowerCase();
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** Stores one notification flag (a key provision reports, value 0 or 1). */
    private void settings(HttpExchange exchange, JsonObject account, String key, String value) throws IOException {
        JsonObject status = account.getAsJsonObject("notificationStatus");
        if (key == null || !status.has(key) || !("0".equals(value) || "1".equals(value))) {
            json(exchange, 400, error("Unknown setting or value"));
            return;
        }
        status.addProperty(key, Integer.parseInt(value));
        JsonObject reply = new JsonObject();
        reply.add("notificationStatus", status);
        json(exchange, 200, reply);
    }

    // ---- Helpers ----------------------------------------------------------------------------------------------

    /**
     * The items sorted in the given order, and of them the page asked for (page from 1, pageSize, 20 when not sent)
     * under "items", with page, pageSize, totalPages and, when total=true is asked, total; null for a bad page or
     * pageSize.
     */
    private static JsonObject page(JsonArray source, Comparator<JsonObject> order, Map<String, String> query) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement item : source) {
            all.add(item.getAsJsonObject());
        }
        all.sort(order);
        int page;
        int pageSize;
        try {
            page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : DEFAULT_PAGE_SIZE;
        } catch (NumberFormatException e) {
            return null;
        }
        if (page < 1 || pageSize < 1) {
            return null;
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
            items.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        reply.addProperty("page", page);
        reply.addProperty("pageSize", pageSize);
        reply.addProperty("totalPages", (all.size() + pageSize - 1) / pageSize);
        if ("true".equals(query.get("total"))) {
            reply.addProperty("total", all.size());
        }
        return reply;
    }

    private JsonObject advertiser(int id) {
        for (JsonElement item : data.getAsJsonArray("advertisers")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new IllegalStateException("No advertiser " + id + " in " + DATA_FILE);
    }

    private static BigDecimal amount(JsonObject product) {
        return product.get("price").getAsBigDecimal().multiply(new BigDecimal(product.get("quantity").getAsInt()));
    }

    /** A product's commission (its percentage of its amount), or a conversion's (the sum of its products'). */
    private static BigDecimal commission(JsonObject item) {
        if (item.has("products")) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonElement product : item.getAsJsonArray("products")) {
                sum = sum.add(commission(product.getAsJsonObject()));
            }
            return sum;
        }
        return amount(item).multiply(item.get("commissionPercentage").getAsBigDecimal())
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    /** Amounts as Models/Money parses them: plain decimals without trailing zeros, e.g. "12.5", "0". */
    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static boolean inRange(String date, LocalDate from, LocalDate to) {
        LocalDate day = LocalDateTime.parse(date, DATE_FORMAT).toLocalDate();
        return !day.isBefore(from) && !day.isAfter(to);
    }

    private static JsonElement resolveDates(JsonElement element, LocalDate today) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue(), today));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i), today));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = RELATIVE_DATE.matcher(element.getAsString());
            if (matcher.matches()) {
                return new JsonPrimitive(today.minusDays(Long.parseLong(matcher.group(1))) + " " + matcher.group(2));
            }
        }
        return element;
    }

    /** The "token" header; the app sends none, an empty one or "null" when it has no login token. */
    private static String loginToken(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        return token == null ? "" : token.trim();
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Form-encoded pairs (a POST body or a query), e.g. "a=1&b=x%20y". */
    private static Map<String, String> form(String encoded) {
        Map<String, String> pairs = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return pairs;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            pairs.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange exchange, int status, JsonElement reply) throws IOException {
        // JsonElement.toString keeps JSON nulls (hash, psLink, error_terms, ...), which the app reads.
        send(exchange, status, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Affiliate network</title></head><body>" + body + "</body></html>";
        send(exchange, status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A small square PNG whose colour comes from the image's path, for avatars, logos and product images. */
    private static void image(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
