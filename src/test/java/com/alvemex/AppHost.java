package com.alvemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvemex.Helpers.Meta;
import com.alvemex.Library.API.Alvemex;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.AffiliateStubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part around the app: the stub server of stubs/ stands for the network, manifest providers are
 * created, activities the app starts are launched, and the main looper runs until Volley's replies are handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static final String EMAIL = "ana.popescu@example.com";
    protected static final String PASSWORD = "affiliate123";

    protected AffiliateStubServer server;

    @Before
    public void startHost() {
        server = AffiliateStubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alvemex.com.squareup.picasso");
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void stopHost() {
        server.stop();
        // The next test is a new run of the app: no request of this one is left in the API's queue.
        RequestQueue queue = apiQueue();
        if (queue != null) {
            queue.stop();
            ReflectionHelpers.setStaticField(Alvemex.class, "mInstance", null);
        }
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, true);
    }

    private static void waitUntil(String what, BooleanSupplier condition, boolean runLooper) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The API's request queue, or null before the app's first call. */
    private static RequestQueue apiQueue() {
        Object api = ReflectionHelpers.getStaticField(Alvemex.class, "mInstance");
        return api == null ? null : ReflectionHelpers.getField(api, "queue");
    }

    /** The requests the app has sent and whose answers it has not yet handled. */
    private static Set<Request<?>> unanswered() {
        return ReflectionHelpers.getField(apiQueue(), "mCurrentRequests");
    }

    /** Runs the main looper until the app has handled the answer to every request it sent. */
    protected void answered() {
        waitUntil("every answer", () -> unanswered().isEmpty());
    }

    /** Waits, without running the main looper, until every answer is on its way to it: none is handled yet. */
    protected void answersPosted() {
        waitUntil("the answers", () -> unanswered().stream().allMatch(Request::hasHadResponseDelivered), false);
    }

    /** The next activity intent the app started, waiting for it. */
    protected Intent nextStarted() {
        waitUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the activity an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the next activity the app starts. */
    protected <T extends Activity> T followStarted() {
        return launch(nextStarted());
    }

    /** The browser's part of the login page: posts the form and returns where the stub redirects to. */
    protected String postLoginForm(String email, String password) throws Exception {
        String loginUrl = String.format(app().getString(R.string.login_url), app().getString(R.string.login_package));
        HttpURLConnection connection = (HttpURLConnection) new URL(loginUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        return connection.getHeaderField("Location");
    }

    /** A finished wizard and a login token of the stub saved, as after log-in. */
    protected String loggedIn() throws Exception {
        return loggedIn(EMAIL, PASSWORD);
    }

    protected String loggedIn(String email, String password) throws Exception {
        String redirect = postLoginForm(email, password);
        String token = redirect.split("\\?")[1].replace("token=", "");
        app().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0).edit()
                .putBoolean("isFinished", true)
                .putString("token", token)
                .putLong("expire", System.currentTimeMillis() + 3600000L)
                .commit();
        return token;
    }

    /** The stub's answer to an API route, as the app would get it with this login token. */
    protected JsonObject stub(String route, String token) throws Exception {
        return stub(route, token, null);
    }

    /** The stub's answer to an affiliate route, read over HTTP with the login token (a form makes it a POST). */
    protected JsonObject stub(String route, String token, String form) throws Exception {
        URL url = new URL(Meta.getData(app(), "api_url") + app().getString(R.string.affiliate_route) + route);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("token", token);
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Every text the view tree shows on screen, in order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
