/*
 * Drives the app's push entry points: MessagingService turning a RemoteMessage into a
 * notification, and InstanceIDService sending a refreshed push token. Messages are built from data
 * maps and handed straight to onMessageReceived on a Robolectric-built service; the posted
 * notification's content intent is read from the shadow NotificationManager and launched as a tap
 * would. That intent is expected to target AppManager, after which LoadingActivity chooses the
 * screen from extras such as action, orderNumber, advertiserId, messageId and openUrl, so most
 * tests assert on what LoadingActivity starts. Token tests compare what the stub server records
 * under the login token kept in preferences.
 */
package com.alvemex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvemex.Activites.Conversation.ConversationActivity;
import com.alvemex.Activites.Conversion.ConversionActivity;
import com.alvemex.Activites.Main.LoadingActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Library.Firebase.Notifications.InstanceIDService;
import com.alvemex.Library.Firebase.Notifications.MessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message opens its screen, a refreshed push token reaches the server. */
public class PushTest extends AppHost {

    /**
     * Proves the manifest registers a service for the given Firebase action in this package;
     * get(0) throws if none matches.
     */
    private String serviceFor(String action) {
        Intent event = new Intent(action).setPackage(app().getPackageName());
        return app().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
    }

    /** The app's own load: AppManager, LoadingActivity, MainActivity. */
    private void loadApp() {
        // Runs the normal launch through to MainActivity so each test starts from a loaded app.
        Robolectric.buildActivity(AppManager.class).setup();
        LoadingActivity loading = followStarted();
        MainActivity main = followStarted();
    }

    /**
     * Arguments come as key, value, key, value; for example data("action", "message_new",
     * "advertiserId", "12") gives two entries, and an odd count throws on the last key.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /** The push host delivers a message; returns the notifications on screen after it. */
    private List<Notification> receive(Map<String, String> data, RemoteMessage.Notification notification) {
        // create() runs onCreate first; the message is handled synchronously on the test thread.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, notification));
        // Returns every notification still posted, earlier ones included, so callers wanting only
        // this message's must clear first.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers a message with no other notification on screen; returns the intent of the one posted, or null for none. */
    private Intent deliver(Map<String, String> data, RemoteMessage.Notification notification) {
        // Clearing first makes posted.get(0) the notification from this message.
        app().getSystemService(NotificationManager.class).cancelAll();
        List<Notification> posted = receive(data, notification);
        // getSavedIntent reads the intent inside the PendingIntent, the one a tap would send; no
        // notification gives null.
        return posted.isEmpty() ? null : shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    /** Opens a notification and returns the intent LoadingActivity starts from it. */
    private Intent open(Map<String, String> data) {
        // A body is needed for a notification to be posted at all.
        Intent opened = deliver(data, new RemoteMessage.Notification("body"));
        assertEquals(AppManager.class.getName(), opened.getComponent().getClassName());
        launch(opened);
        LoadingActivity loading = followStarted();
        // The returned intent is the one LoadingActivity starts after reading the extras.
        return nextStarted();
    }


    @Test
    public void aCommissionMessageOpensTheConversionFromTheServer() throws Exception {
        assertEquals(MessagingService.class.getName(), serviceFor("com.google.firebase.MESSAGING_EVENT"));
        String token = loggedIn();
        loadApp();
        // The stub's conversion for this order supplies the expected values.
        JsonObject known = stub("conversions/ORD-10003", token);

        // The tap intent copies action and orderNumber from the message data.
        Intent opened = deliver(data("action", "commission_new", "orderNumber", "ORD-10003"), new RemoteMessage.Notification("A new commission"));
        assertEquals("commission_new", opened.getStringExtra("action"));
        assertEquals("ORD-10003", opened.getStringExtra("orderNumber"));
        launch(opened);
        // AppManager starts LoadingActivity, which starts ConversionActivity for the order.
        followStarted();
        ConversionActivity conversion = followStarted();

        TextView title = conversion.getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        assertEquals("ORD-10003", title.getText().toString());
        // The commission view shows the amount, a space, then more text; split keeps the amount.
        assertEquals(known.getAsJsonObject("details").get("totalCommission").getAsString(),
                ((TextView) conversion.findViewById(R.id.commission)).getText().toString().split(" ")[0]);
        JsonArray products = known.getAsJsonArray("products");
        RecyclerView list = conversion.findViewById(R.id.productsList);
        // The adapter holds one row more than there are products.
        assertEquals(products.size() + 1, list.getAdapter().getItemCount());
        assertTrue(shownTexts(list).contains(products.get(0).getAsJsonObject().get("name").getAsString()));
    }

    @Test
    public void eachKnownActionOpensItsScreen() throws Exception {
        String token = loggedIn();
        loadApp();

        // commission_approved with an orderNumber routes to ConversionActivity as well.
        Intent approved = open(data("action", "commission_approved", "orderNumber", "ORD-10001"));
        assertEquals(ConversionActivity.class.getName(), approved.getComponent().getClassName());

        // The stub path puts the message id before the advertiser id, so 102 and 12 match the
        // extras below.
        JsonArray messages = stub("messages/102/12", token).getAsJsonArray("messages");
        // The conversation shows the first message's title and one list row per message.
        ConversationActivity conversation = launch(open(data("action", "message_new", "advertiserId", "12", "messageId", "102")));
        assertEquals(messages.get(0).getAsJsonObject().get("title").getAsString(),
                ((TextView) conversation.findViewById(R.id.conversationTitle)).getText().toString());
        assertEquals(messages.size(), ((ListView) conversation.findViewById(R.id.listView)).getAdapter().getCount());

        // custom_message with openUrl becomes an ACTION_VIEW for that URL.
        Intent custom = open(data("action", "custom_message", "openUrl", "https://help.example.com/offers"));
        assertEquals(Intent.ACTION_VIEW, custom.getAction());
        assertEquals("https://help.example.com/offers", custom.getDataString());
    }

    @Test
    public void twoNotificationsOnScreenEachOpenTheirOwnOrder() throws Exception {
        loggedIn();
        loadApp();
        // Clears earlier ones so exactly the next two are counted.
        app().getSystemService(NotificationManager.class).cancelAll();

        receive(data("action", "commission_new", "orderNumber", "ORD-10001"), new RemoteMessage.Notification("ORD-10001"));
        List<Notification> posted = receive(data("action", "commission_new", "orderNumber", "ORD-10003"), new RemoteMessage.Notification("ORD-10003"));
        assertEquals(2, posted.size());
        // Each body was set to its order number, so each notification must open its own order;
        // PendingIntents treated as one would make both carry the later ORD-10003.
        for (Notification notification : posted) {
            assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("orderNumber"));
        }
    }

    @Test
    public void anUnknownActionOrOneMissingItsIdsLoadsNormally() throws Exception {
        loggedIn();
        loadApp();

        // In turn an unknown action, commission_new with no orderNumber, message_new with no
        // messageId and custom_message with no openUrl; each must fall back to MainActivity, and
        // data.toString() names the failing case.
        for (Map<String, String> data : new Map[]{data("action", "offer_new"), data("action", "commission_new"),
                data("action", "message_new", "advertiserId", "12"), data("action", "custom_message")}) {
            assertEquals(data.toString(), MainActivity.class.getName(), open(data).getComponent().getClassName());
        }
    }

    @Test
    public void aMessageWithoutABodyPostsNothing() throws Exception {
        loggedIn();
        loadApp();

        // A missing notification and one with a null body both post nothing, so deliver returns
        // null.
        assertNull(deliver(data("action", "commission_new", "orderNumber", "ORD-10003"), null));
        assertNull(deliver(data("action", "commission_new", "orderNumber", "ORD-10003"), new RemoteMessage.Notification(null)));
    }

    @Test
    public void aRefreshedTokenReachesTheServerWhileLoggedIn() throws Exception {
        assertEquals(InstanceIDService.class.getName(), serviceFor("com.google.firebase.INSTANCE_ID_EVENT"));
        // A fresh session: the load would already have sent this install's token.
        String token = loggedIn();

        // The service sends this install's push token along with the stored login token.
        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();

        // Sending is asynchronous, so the stub is polled until it records a token for this
        // session.
        waitUntil("the push token to reach the stub", () -> server.pushToken(token) != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.pushToken(token));
    }

    @Test
    public void aLoginTokenTheServerRefusesIsClearedAndTheAppRestarts() throws Exception {
        // Fakes a session the stub does not know: wizard done, a token and an expiry one hour
        // (3,600,000 ms) ahead, so the app counts as logged in.
        app().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0).edit().putBoolean("isFinished", true)
                .putString("token", "ended-elsewhere").putLong("expire", System.currentTimeMillis() + 3600000L).commit();

        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();

        // The server refuses the token, so the app clears it and relaunches AppManager.
        assertEquals(AppManager.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil("the token cleared", () -> app().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0).getString("token", null) == null);
    }

    @Test
    public void nothingIsSentWhileLoggedOut() throws Exception {
        String token = loggedIn();
        // An expiry one second in the past makes the session count as logged out while the token
        // is still stored.
        app().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0).edit().putLong("expire", System.currentTimeMillis() - 1000).commit();

        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();

        // Absence cannot be awaited, so the stub is checked every 20 ms for one second and any
        // recorded token fails the test.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            assertNull(server.pushToken(token));
            Thread.sleep(20);
        }
    }
}
