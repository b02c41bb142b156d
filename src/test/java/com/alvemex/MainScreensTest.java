/*
 * Drives the main screen end to end against the stub server. Each test logs in through the stub,
 * launches AppManager and follows the started activities to MainActivity. It then taps, pulls or
 * selects drawer items and compares what the views show with the stub's own answers, read over
 * HTTP with the same token. The helpers differ in how they run the main looper: select idles it at
 * once, while switchTo only runs pending fragment transactions, so answers can be made to arrive
 * after their screen has been left.
 */
package com.alvemex;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics, conversions, messages and link generation, each from its start in MainActivity after the app's load. */
public class MainScreensTest extends AppHost {
    /**
     * Login token of the current test, set on login; every stub call passes it, so the stub
     * answers for the same account the app sees.
     */
    private String token;

    // statistics

    @Test
    public void earningsSwapByTapAndOnceByTimerAndRefreshReloadsBoth() throws Exception {
        MainActivity main = mainScreen();
        TextView active = main.findViewById(R.id.currentCommissionsValue);
        TextView pending = main.findViewById(R.id.pendingCommissionsValue);
        View activeLayout = main.findViewById(R.id.appCurrentCommissions);
        View pendingLayout = main.findViewById(R.id.appPendingCommissions);
        // Expected texts come from the stub's answers passed through Money, so they match whatever
        // amounts the stub holds.
        String activeSum = money(stub("earnings", token), "earnings");
        String pendingSum = money(stub("earnings/pending", token), "earnings");
        assertEquals(activeSum, active.getText().toString());
        assertEquals(pendingSum, pending.getText().toString());
        // At first only the active amount shows; the pending layout waits invisible.
        assertEquals(INVISIBLE, pendingLayout.getVisibility());

        // A down and an up event on the active layout swap the two layouts.
        tap(activeLayout);
        assertEquals(VISIBLE, pendingLayout.getVisibility());
        // Each pass advances the looper's clock by 15 s; the active layout must be visible after
        // both, so the timer swapped back during the first pass and did not fire again in the
        // second.
        for (int i = 0; i < 2; i++) { // swapped back once, not again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(VISIBLE, activeLayout.getVisibility());
        }

        // Zeroing the cached amounts and blanking both texts means the awaited values can only
        // come from the fresh load the pull starts.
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
        // Tab i and pager page i belong to periods[i]; the stub is asked with the same period
        // name.
        String[] periods = {"today", "yesterday", "last7Days", "last30Days"};
        View page = null;
        for (int i = 0; i < periods.length; i++) {
            tabs.getTabAt(i).select();
            // page keeps the last tab's view for the click after the loop; shown is the
            // effectively final copy the lambda needs.
            View shown = page = ((StatisticsFragment.SectionsPagerAdapter) pager.getAdapter()).tabs.get(i).getView();
            // A page is done loading once its spinner is GONE; only then are its figures compared.
            waitUntil(periods[i], () -> shown.findViewById(R.id.commissionsTabLoading).getVisibility() == GONE);
            JsonObject stats = stub("dashboard?period=" + periods[i], token).getAsJsonObject("stats");
            // The test expects yesterday to be the one period with nothing, shown by the empty
            // layout instead of figures.
            boolean empty = periods[i].equals("yesterday");
            assertEquals(empty ? VISIBLE : GONE, shown.findViewById(R.id.commissionsTabEmpty).getVisibility());
            if (!empty) {
                assertEquals(str(stats, "clickCount"), text(shown, R.id.total_clicks));
                assertEquals(str(stats, "commissionCount"), text(shown, R.id.total_commissions));
                // total_conversions shows the commission value in money form, not a count.
                assertEquals(money(stats, "commissionValue"), text(shown, R.id.total_conversions));
            }
        }

        // Tapping a figure must open the conversions list with at least 20 rows and check the
        // second drawer item.
        page.findViewById(R.id.total_clicks).performClick();
        list(main, R.id.conversionsList, 20);
        assertTrue(main.getNavigationView().getMenu().getItem(1).isChecked());
    }

    @Test
    public void statisticsComeBackAfterTheScreenIsRecreatedAndTheOldScreenNoLongerFollowsTheMenu() throws Exception {
        // Built by hand rather than through mainScreen so the controller is kept and recreate can
        // be called on it.
        token = loggedIn();
        Robolectric.buildActivity(AppManager.class).setup();
        followStarted();
        // The load screen's next started intent is MainActivity's; building it here keeps its
        // controller.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity old = screen.get();
        // The old instance moves to conversions and back before recreation, so its own menu state
        // has changed.
        select(old, R.id.bottom_navigation_conversions);
        old.onBackPressed();
        idle();

        // recreate returns a new instance; old still refers to the first one, which the broadcast
        // check below uses.
        MainActivity main = screen.recreate().get(); // as on rotation
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        // Tab index 2 is last7Days, the period the stub is then asked for.
        View page = ((StatisticsFragment.SectionsPagerAdapter) ((ViewPager) main.findViewById(R.id.statistics_container)).getAdapter()).tabs.get(2).getView();
        waitUntil("the period's figures", () -> page.findViewById(R.id.commissionsTabLoading).getVisibility() == GONE);
        assertEquals(str(stub("dashboard?period=last7Days", token).getAsJsonObject("stats"), "clickCount"), text(page, R.id.total_clicks));

        // After the menu-change broadcast the new instance checks item 1 while the old instance,
        // left behind by recreate, stays unchecked.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(AppManager.BROADCAST_CHANNEL_MENU_CHANGE));
        idle();
        assertTrue(main.getNavigationView().getMenu().getItem(1).isChecked());
        assertFalse(old.getNavigationView().getMenu().getItem(1).isChecked());
    }

    // conversions

    @Test
    public void conversionsPageRefreshAndOpenDetails() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_conversions);
        // The same page-1 query of 20 rows with a total, so rows lines up with the list's first 20
        // positions.
        JsonObject page1 = stub("conversions?total=true&pageSize=20&page=1", token);
        JsonArray rows = page1.getAsJsonArray("conversions");
        RecyclerView list = list(main, R.id.conversionsList, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) { // each row's mark in its own status's colour
            View row = list.getChildAt(i);
            // getChildAdapterPosition maps each on-screen child back to its row in page 1, so each
            // colour is compared with the right entry.
            assertEquals(statusColor(rows.get(list.getChildAdapterPosition(row)).getAsJsonObject()), dot(row, R.id.conversionStatus));
        }
        // Scrolling to the last row of page 1 makes the endless list fetch more; the wait ends
        // when the item count equals the stub's total.
        list.scrollToPosition(19);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == page1.get("total").getAsInt());

        // A row of page 2 tapped during a refresh: page 1 arrives first and the row's details after it.
        JsonObject tapped = stub("conversions?total=true&pageSize=20&page=2", token).getAsJsonArray("conversions").get(4).getAsJsonObject();
        // Position 24 is the fifth row of page 2, 20 + 4, the entry read into tapped above.
        list.scrollToPosition(24);
        idle();
        // answersPosted lets the refresh's answer reach the main thread's queue without handling
        // it, so the click below lands while the list still holds the old rows.
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        answersPosted();
        list.findViewHolderForAdapterPosition(24).itemView.performClick();
        // Details are fetched by order number; expected texts below come from its details object
        // and products array.
        JsonObject details = stub("conversions/" + str(tapped, "orderNumber"), token);
        JsonObject info = details.getAsJsonObject("details");
        JsonArray products = details.getAsJsonArray("products");
        ConversionActivity conversion = followStarted();
        View screen = conversion.getWindow().getDecorView();
        assertEquals(str(tapped, "orderNumber"), text(conversion.getSupportActionBar().getCustomView(), R.id.actionBarTitle));
        // The status text is the string resource named order_ followed by the status.
        assertEquals(app().getString(app().getResources().getIdentifier("order_" + str(tapped, "orderStatus"), "string", app().getPackageName())), text(screen, R.id.pdStatus));
        // Commission, a space and the user's currency, the form Conversion.getCommissions builds.
        assertEquals(money(info, "totalCommission") + " " + User.getInstance().getCurrency(), text(screen, R.id.commission));
        // readable builds the same date, space, time form as Conversion.getClickDate.
        assertEquals(readable(str(info, "clickDate")), text(screen, R.id.clickDate));
        assertEquals(readable(str(info, "orderDate")), text(screen, R.id.orderDateTime));
        RecyclerView items = conversion.findViewById(R.id.productsList);
        assertTrue(shownTexts(items).contains(str(products.get(0).getAsJsonObject(), "name")));
        // Position products.size() is one past the last product: the details row appended after
        // the products.
        items.scrollToPosition(products.size());
        idle();
        View row = items.findViewHolderForAdapterPosition(products.size()).itemView;
        // The recurring time arrives in seconds and is shown through Date.convertSecondsToString.
        assertEquals(Date.convertSecondsToString(info.get("recurringTime").getAsInt(), conversion), text(row, R.id.recurringTimeValue));
        assertEquals(str(info, "psLink"), text(row, R.id.linkValue));
        // Tapping the referrer starts an ACTION_VIEW intent whose data is the referer page.
        row.findViewById(R.id.referrerValue).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(str(info, "refererPage"), view.getDataString());

        // Walks page 1 from the top to the first row whose status differs from the tapped
        // conversion's.
        int other = 0;
        while (str(rows.get(other).getAsJsonObject(), "orderStatus").equals(str(tapped, "orderStatus"))) {
            other++;
        }
        list.scrollToPosition(other);
        idle();
        list.findViewHolderForAdapterPosition(other).itemView.performClick();
        followStarted(); // a second conversion, of another status, leaves the first one's product marks as they are
        // items still belongs to the first ConversionActivity; its first product's mark must keep
        // the tapped conversion's status colour.
        items.scrollToPosition(0);
        idle();
        assertEquals(statusColor(tapped), dot(items.findViewHolderForAdapterPosition(0).itemView, R.id.pdStatus));
    }

    // messages

    @Test
    public void messagesIconListsUnreadMarksAndAReplyIsSent() throws Exception {
        MainActivity main = mainScreen();
        // Opens the messages list through the toolbar's messages item, as a tap on the icon would.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.app_toolbar)).getMenu().findItem(R.id.action_messages));
        JsonArray rows = stub("messages?total=true&page=1", token).getAsJsonArray("messages");
        RecyclerView list = list(main, R.id.conversationsList, rows.size());
        JsonObject first = rows.get(0).getAsJsonObject();
        // The stub's first conversation is unread, so the first row starts in the unread colour.
        assertEquals(1, first.get("unread").getAsInt());
        assertEquals(app().getResources().getColor(R.color.unreadColor), mark(list, 0));
        int read = app().getResources().getColor(R.color.readColor);

        ConversationActivity chat = openFirstConversation(list);
        // Opening the conversation marks it read; the row's colour changes once that answer is
        // handled.
        waitUntil("the row marked read", () -> mark(list, 0) == read);
        pullToRefresh(main.findViewById(R.id.swiperefresh));
        openFirstConversation(list); // tapped during the refresh, before its answer
        // chat is the first ConversationActivity; its title must match the stub's first
        // conversation.
        assertEquals(str(first, "title"), text(chat.getWindow().getDecorView(), R.id.conversationTitle));
        ListView messages = chat.findViewById(R.id.listView);
        // The stub route for this thread, built from the conversation id and its
        // conversationUserId.
        String route = "messages/" + str(first, "id") + "/" + str(first, "conversationUserId");
        int count = messages.getAdapter().getCount();

        send(chat, "Thank you, received.");
        // The list grows by one, and the reply sits at index count, the old size.
        waitUntil("the reply appended", () -> messages.getAdapter().getCount() == count + 1);
        assertEquals("Thank you, received.", messages.getAdapter().getItem(count));
        // The stub stores the reply too: its thread now has it at the same index.
        assertEquals("Thank you, received.", str(stub(route, token).getAsJsonArray("messages").get(count).getAsJsonObject(), "body"));
    }

    @Test
    public void shortOrRefusedReplyGetsTheErrorToast() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_contact);
        ConversationActivity chat = openFirstConversation(list(main, R.id.conversationsList, 1));
        ListView messages = chat.findViewById(R.id.listView);
        int count = messages.getAdapter().getCount();

        // "ok" is refused before any request: the error toast is checked at once, without waiting,
        // and the loading panel stays GONE.
        send(chat, "ok");
        assertEquals(app().getString(R.string.conversation_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, chat.findViewById(R.id.loadingPanel).getVisibility());

        // Long enough for the app; the server trims it and answers with an error.
        send(chat, "   ok");
        // Waits for the server's error toast; the list keeps its old count and the panel is hidden
        // again.
        toast(R.string.generate_link_unexpected_error);
        assertEquals(count, messages.getAdapter().getCount());
        assertEquals(GONE, chat.findViewById(R.id.loadingPanel).getVisibility());
    }

    // generate link

    @Test
    public void generatedLinkIsSharedAndCopied() throws Exception {
        MainActivity main = mainScreen();
        select(main, R.id.bottom_navigation_generate_link);
        // The URL is posted to the stub, which answers with a link ending in the encoded URL.
        String url = "https://libraria-nord.example/carte/123";
        generate(main, url);
        View overlay = main.findViewById(R.id.linkGeneratedLayout);
        waitUntil("the overlay", () -> overlay.getVisibility() == VISIBLE);
        String link = text(main.getWindow().getDecorView(), R.id.linkGenerated);
        assertTrue(link.endsWith("?url=" + URLEncoder.encode(url, "UTF-8"))); // the stub's link for the posted URL

        // Share starts a chooser whose wrapped intent carries the link as EXTRA_TEXT.
        main.findViewById(R.id.shareLinkButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Closing the overlay copies the link to the clipboard, shows the copy toast and hides the
        // overlay.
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
        // Text that is not a link gets the unexpected-error toast.
        generate(main, "not a link");
        toast(R.string.generate_link_unexpected_error);

        // The test expects this advertiser's link to be refused for terms not accepted.
        generate(main, "https://www.modaurbana.example/rochii");
        toast(R.string.generate_link_error_terms);

        generate(main, "https://shop.elsewhere.example/item"); // no advertiser of the network: no link
        toast(R.string.generate_link_unexpected_error);
    }

    // answers that arrive after their screen is left

    @Test
    public void answersThatArriveAfterTheirScreenIsLeftOpenNothing() throws Exception {
        MainActivity main = mainScreen();
        String pendingSum = money(stub("earnings/pending", token), "earnings");
        // Zeroing the pending amount lets the check below show that the refresh's answer still
        // reached User.
        User.getInstance().setPendingAmount(new Money("0"));
        pullToRefresh(main.findViewById(R.id.main_swipe_container));
        // switchTo leaves the refresh's answer unhandled until the earnings screen has been
        // replaced.
        switchTo(main, R.id.bottom_navigation_generate_link);
        answered();
        assertEquals(pendingSum, User.getInstance().getPendingAmount().toString());

        // Each request below is sent and its screen left at once; answered then handles the late
        // answer.
        generate(main, "https://libraria-nord.example/carte/123");
        switchTo(main, R.id.bottom_navigation_conversions);
        answered();

        list(main, R.id.conversionsList, 20).findViewHolderForAdapterPosition(0).itemView.performClick();
        switchTo(main, R.id.bottom_navigation_contact);
        answered();
        list(main, R.id.conversationsList, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        switchTo(main, R.id.bottom_navigation_settings);
        answered();
        // No answer handled after its screen was left started an activity, so the started-activity
        // queue stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // conversions and messages with nothing to list

    @Test
    public void anAccountWithNothingYetSeesEmptyLists() throws Exception {
        // A second stub account with no conversions and no messages.
        MainActivity main = mainScreen("mihai.stan@example.com", "affiliate456");
        select(main, R.id.bottom_navigation_conversions);
        empty(main);

        // Cleared so the next wait sees only the toast of the new screen.
        ShadowToast.reset();
        select(main, R.id.bottom_navigation_contact);
        empty(main);

        ShadowToast.reset();
        // Switching away before the empty answers arrive; handling them afterwards must show no
        // toast.
        switchTo(main, R.id.bottom_navigation_conversions);
        switchTo(main, R.id.bottom_navigation_contact); // before the empty answer
        switchTo(main, R.id.bottom_navigation_settings);
        answered();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Logged in, then AppManager, LoadingActivity's load, MainActivity. */
    private MainActivity mainScreen() throws Exception {
        return mainScreen(EMAIL, PASSWORD);
    }

    /**
     * Logs in, launches AppManager, launches the load screen it starts, then waits for and
     * launches the activity that screen starts.
     */
    private MainActivity mainScreen(String email, String password) throws Exception {
        token = loggedIn(email, password);
        Robolectric.buildActivity(AppManager.class).setup();
        followStarted();
        MainActivity main = followStarted();
        idle(); // the toolbar's menu
        return main;
    }

    private static void select(MainActivity main, int item) {
        // Goes through the activity's own handler, then idles the looper, so answers and toasts
        // queued by then are handled.
        main.onNavigationItemSelected(main.getNavigationView().getMenu().findItem(item));
        idle();
    }

    /** Another drawer item, its screen in place at once, before any answer is handled. */
    private static void switchTo(MainActivity main, int item) {
        main.onNavigationItemSelected(main.getNavigationView().getMenu().findItem(item));
        // Only the fragment change runs; nothing else on the main looper is handled.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private RecyclerView list(MainActivity main, int id, int rows) {
        // Looked up again on each try, since the view may not exist yet; ready once it has at
        // least rows items and one laid-out child.
        waitUntil("the list", () -> {
            RecyclerView list = main.findViewById(id);
            return list != null && list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0;
        });
        return main.findViewById(id);
    }

    private ConversationActivity openFirstConversation(RecyclerView list) {
        // Taps row 0 and launches the activity the tap starts.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return followStarted();
    }

    private static void send(ConversationActivity chat, String reply) {
        ((EditText) chat.findViewById(R.id.editText)).setText(reply);
        chat.findViewById(R.id.sendMessageButton).performClick();
    }

    private void empty(MainActivity main) {
        // An empty list gives both the empty-data toast and the visible empty layout.
        toast(R.string.empty_data);
        assertEquals(VISIBLE, main.findViewById(R.id.emptyDataLayout).getVisibility());
    }

    private void toast(int text) {
        // Waits until the latest toast's text equals the given string resource.
        waitUntil("a toast", () -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void generate(MainActivity main, String url) {
        ((EditText) main.findViewById(R.id.generateLink)).setText(url);
        main.findViewById(R.id.generateLinkButton).performClick();
    }

    /** The colour a row's status mark is drawn in. */
    private static int mark(RecyclerView list, int position) {
        return dot(list.findViewHolderForAdapterPosition(position).itemView, R.id.conversationStatus);
    }

    /** The colour of a status mark, as its drawable holds it. */
    private static int dot(View row, int id) {
        // Reads the mark's GradientDrawable background; getColor gives a ColorStateList, whose
        // default colour is compared.
        return ((GradientDrawable) row.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    private int statusColor(JsonObject conversion) {
        // The colour resource named after the status plus Color, e.g. a status s maps to the
        // resource sColor.
        return app().getResources().getColor(app().getResources().getIdentifier(str(conversion, "orderStatus") + "Color", "color", app().getPackageName()));
    }

    private static void tap(View view) {
        // A down and an up at (1, 1) with zero times, so the view sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A pull: the layout calls its listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        // Reads the layout's private listener field and calls it directly, as a finished pull
        // would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    private static String readable(String date) {
        // Same date, space, time form as Conversion's date getters, so expected and shown texts
        // compare.
        Date parsed = new Date(date);
        return parsed.getReadableDate() + " " + parsed.getReadableTime();
    }

    private static String str(JsonObject json, String key) {
        return json.get(key).getAsString();
    }

    private static String money(JsonObject json, String key) {
        // Parses the string through Money and prints it back, so expected amounts carry the app's
        // money format.
        return new Money(str(json, key)).toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Handles everything queued on the main looper now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
