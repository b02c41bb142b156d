package com.alvemex;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvemex.Activites.Conversation.ConversationActivity;
import com.alvemex.Activites.Conversion.ConversionActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Activites.Main.Stats.StatisticsFragment;
import com.alvemex.Helpers.Date;
import com.alvemex.Models.Money;
import com.alvemex.Models.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A5 to A8 from their starts in MainActivity, after the app's own load. */
public class MainScreensTest extends AppHost {
    private String token;

    // A5 statistics

    @Test
    public void earningsSwapByTapAndOnceByTimerAndRefreshReloadsBoth() throws Exception {
        MainActivity main = mainScreen();
        TextView active = main.findViewById(R.id.currentCommissionsValue);
        TextView pending = main.findViewById(R.id.pendingCommissionsValue);
        View activeLayout = main.findViewById(R.id.appCurrentCommissions);
        View pendingLayout = main.findViewById(R.id.appPendingCommissions);
        String activeSum = money(stub("earnings", token), "earnings");
        String pendingSum = money(stub("earnings/pending", token), "earnings");
        assertEquals(activeSum, active.getText().toString());
        assertEquals(pendingSum, pending.getText().toString());
        assertEquals(INVISIBLE, pendingLayout.getVisibility());

        tap(activeLayout);
        assertEquals(VISIBLE, pendingLayout.getVisibility());
        for (int i = 0; i < 2; i++) { // swapped back once, not again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(VISIBLE, activeLayout.getVisibility());
        }

        User.getInstance().setActiveAmount(new Money("0"));
        User.getInstance().setPendingAmount(new Money("0"));
        active.setText("");
        pending.setText("");
        pullToRefresh(main.findViewById(R.id.main_swipe_container));
        waitUntil("both amounts reloaded", () -> activeSum.equals(active.getText().toString())
                && pendingSum.equals(pending.getText().toString()));
    }

    @Test
    public void periodTabsShowTheDashboardAndAFigureOpensConversions() throws Exception {
        MainActivity main = mainScreen();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.statistics_container);
        String[] periods = {"today", "yesterday", "last7Days", "last30Days"};
        View page = null;
        for (int i = 0; i < periods.length; i++) {
            tabs.getTabAt(i).select();
            View shown = page = ((StatisticsFragment.SectionsPagerAdapter) pager.getAdapter()).tabs.get(i).getView();
            waitUntil(periods[i], () -> shown.findViewById(R.id.commissionsTabLoading).getVisibility() == GONE);
            JsonObject stats = stub("dashboard?period=" + periods[i], token).getAsJsonObject("stats");
            boolean empty = periods[i].equals("yesterday");
            assertEquals(empty ? VISIBLE : GONE, shown.findViewById(R.id.commissionsTabEmpty).getVisibility());
            if (!empty) {
                assertEquals(str(stats, "clickCount"), text(shown, R.id.total_clicks));
                assertEquals(str(stats, "commissionCount"), text(shown, R.id.total_commissions));
                assertEquals(money(stats, "commissionValue"), text(shown, R.id.total_conversions));
            }
        }

        page.findViewById(R.id.total_clicks).performClick();
        list(main, R.id.conversionsList, 20);
        assertTrue(main.getNavigationView().getMenu().getItem(1).isChecked());
    }

    // A6 conversions

    @Test
    public void conversionsPageRefreshAndOpenDetails() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_conversions);
        JsonObject page1 = stub("conversions?total=true&pageSize=20&page=1", token);
        JsonObject first = page1.getAsJsonArray("conversions").get(0).getAsJsonObject();
        RecyclerView list = list(main, R.id.conversionsList, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == page1.get("total").getAsInt());
        list.scrollToPosition(0);
        idle();
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        waitUntil("page 1 again", () -> list.getAdapter().getItemCount() == 20);

        JsonObject details = stub("conversions/" + str(first, "orderNumber"), token);
        JsonObject info = details.getAsJsonObject("details");
        JsonArray products = details.getAsJsonArray("products");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ConversionActivity conversion = followStarted();
        View screen = conversion.getWindow().getDecorView();
        assertEquals(app().getString(R.string.order_pending), text(screen, R.id.pdStatus)); // the stub's first is pending
        assertEquals(money(info, "totalCommission") + " " + User.getInstance().getCurrency(), text(screen, R.id.commission));
        assertEquals(readable(str(info, "clickDate")), text(screen, R.id.clickDate));
        assertEquals(readable(str(info, "orderDate")), text(screen, R.id.orderDateTime));
        RecyclerView items = conversion.findViewById(R.id.productsList);
        assertTrue(shownTexts(items).contains(str(products.get(0).getAsJsonObject(), "name")));
        items.scrollToPosition(products.size());
        idle();
        View row = items.findViewHolderForAdapterPosition(products.size()).itemView;
        assertEquals(Date.convertSecondsToString(info.get("recurringTime").getAsInt(), conversion), text(row, R.id.recurringTimeValue));
        assertEquals(str(info, "psLink"), text(row, R.id.linkValue));
        row.findViewById(R.id.referrerValue).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(str(info, "refererPage"), view.getDataString());
    }

    // A7 messages

    @Test
    public void messagesIconListsUnreadMarksAndAReplyIsSent() throws Exception {
        MainActivity main = mainScreen();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.app_toolbar)).getMenu().findItem(R.id.action_messages));
        JsonArray rows = stub("messages?total=true&page=1", token).getAsJsonArray("messages");
        RecyclerView list = list(main, R.id.conversationsList, rows.size());
        JsonObject first = rows.get(0).getAsJsonObject();
        assertEquals(1, first.get("unread").getAsInt());
        assertEquals(app().getResources().getColor(R.color.unreadColor), mark(list, 0));
        int read = app().getResources().getColor(R.color.readColor);

        ConversationActivity chat = openFirstConversation(list);
        waitUntil("the row marked read", () -> mark(list, 0) == read);
        assertEquals(str(first, "title"), text(chat.getWindow().getDecorView(), R.id.conversationTitle));
        ListView messages = chat.findViewById(R.id.listView);
        String route = "messages/" + str(first, "id") + "/" + str(first, "conversationUserId");
        int count = messages.getAdapter().getCount();

        send(chat, "Thank you, received.");
        waitUntil("the reply appended", () -> messages.getAdapter().getCount() == count + 1);
        assertEquals("Thank you, received.", messages.getAdapter().getItem(count));
        assertEquals("Thank you, received.", str(stub(route, token).getAsJsonArray("messages").get(count).getAsJsonObject(), "body"));
    }

    @Test
    public void shortOrRefusedReplyGetsTheErrorToast() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_contact);
        ConversationActivity chat = openFirstConversation(list(main, R.id.conversationsList, 1));
        ListView messages = chat.findViewById(R.id.listView);
        int count = messages.getAdapter().getCount();

        send(chat, "ok");
        assertEquals(app().getString(R.string.conversation_error_message), ShadowToast.getTextOfLatestToast());

        // Long enough for the app; the server trims it and answers with an error.
        send(chat, "   ok");
        toast(R.string.generate_link_unexpected_error);
        assertEquals(count, messages.getAdapter().getCount());
    }

    // A8 generate link

    @Test
    public void generatedLinkIsSharedAndCopied() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_generate_link);
        String url = "https://libraria-nord.example/carte/123";
        generate(main, url);
        View overlay = main.findViewById(R.id.linkGeneratedLayout);
        waitUntil("the overlay", () -> overlay.getVisibility() == VISIBLE);
        String link = text(main.getWindow().getDecorView(), R.id.linkGenerated);
        assertTrue(link.endsWith("?url=" + URLEncoder.encode(url, "UTF-8"))); // the stub's link for the posted URL

        main.findViewById(R.id.shareLinkButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.closeLinkGenerated).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        toast(R.string.generate_link_success_copy_message);
        assertEquals(GONE, overlay.getVisibility());
    }

    @Test
    public void refusedLinkOrUnacceptedTermsGetErrorToasts() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_generate_link);
        generate(main, "not a link");
        toast(R.string.generate_link_unexpected_error);

        generate(main, "https://www.modaurbana.example/rochii");
        toast(R.string.generate_link_error_terms);

        generate(main, "https://shop.elsewhere.example/item"); // no advertiser of the network: no link
        toast(R.string.generate_link_unexpected_error);
    }

    // A6 and A7 with nothing to list

    @Test
    public void anAccountWithNothingYetSeesEmptyLists() throws Exception {
        MainActivity main = mainScreen("mihai.stan@example.com", "affiliate456");
        select(main, R.id.bottom_navigation_conversions);
        empty(main);

        ShadowToast.reset();
        select(main, R.id.bottom_navigation_contact);
        empty(main);
    }

    /** Logged in, then AppManager, LoadingActivity's load, MainActivity. */
    private MainActivity mainScreen() throws Exception {
        return mainScreen(EMAIL, PASSWORD);
    }

    private MainActivity mainScreen(String email, String password) throws Exception {
        token = loggedIn(email, password);
        Robolectric.buildActivity(AppManager.class).setup();
        followStarted();
        MainActivity main = followStarted();
        idle(); // the toolbar's menu
        return main;
    }

    private static void select(MainActivity main, int item) {
        main.onNavigationItemSelected(main.getNavigationView().getMenu().findItem(item));
        idle();
    }

    private RecyclerView list(MainActivity main, int id, int rows) {
        waitUntil("the list", () -> {
            RecyclerView list = main.findViewById(id);
            return list != null && list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0;
        });
        return main.findViewById(id);
    }

    private ConversationActivity openFirstConversation(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return followStarted();
    }

    private static void send(ConversationActivity chat, String reply) {
        ((EditText) chat.findViewById(R.id.editText)).setText(reply);
        chat.findViewById(R.id.sendMessageButton).performClick();
    }

    private void empty(MainActivity main) {
        toast(R.string.empty_data);
        assertEquals(VISIBLE, main.findViewById(R.id.emptyDataLayout).getVisibility());
    }

    private void toast(int text) {
        waitUntil("a toast", () -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void generate(MainActivity main, String url) {
        ((EditText) main.findViewById(R.id.generateLink)).setText(url);
        main.findViewById(R.id.generateLinkButton).performClick();
    }

    /** The colour a row's status mark is drawn in. */
    private static int mark(RecyclerView list, int position) {
        View status = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.conversationStatus);
        return ReflectionHelpers.<Paint>getField(status.getBackground(), "mFillPaint").getColor();
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A pull: the layout calls its listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    private static String readable(String date) {
        Date parsed = new Date(date);
        return parsed.getReadableDate() + " " + parsed.getReadableTime();
    }

    private static String str(JsonObject json, String key) {
        return json.get(key).getAsString();
    }

    private static String money(JsonObject json, String key) {
        return new Money(str(json, key)).toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
