/*
 * Exercises the signed-in app's menu and share entry points under Robolectric: text shared into
 * ShareActivity, the notification switches, the help list, logout and the back button. Each test
 * first calls loggedIn() for a session token, then runs the app's own launch chain AppManager,
 * LoadingActivity, MainActivity and taps drawer items by id. Expected values come from the JSON
 * that stub returns for provision or links, so assertions compare the screen with what the server
 * holds rather than with fixed text. waitUntil polls for asynchronous work such as network replies
 * or fragment transactions before any view is read.
 */
package com.alvemex;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.alvemex.Activites.Login.LoginActivity;
import com.alvemex.Activites.Main.Conversion.ConversionsFragment;
import com.alvemex.Activites.Main.Help.HelpActivity;
import com.alvemex.Activites.Main.Help.HelpFragment;
import com.alvemex.Activites.Main.LoadingActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Activites.Main.Settings.SettingsFragment;
import com.alvemex.Activites.Main.ShareActivity;
import com.alvemex.Activites.Main.Stats.StatisticsFragment;
import com.alvemex.Helpers.Meta;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share into the app, notification settings, help, logout and back. */
public class MenuAndShareTest extends AppHost {

    /**
     * Each key names both a field of the provision response's notificationStatus object and the id
     * of a settings switch; a key added here needs both.
     */
    private static final String[] SETTINGS = {"newCommissions", "confirmCommissions", "payments", "messages", "offers"};

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the file where the app keeps its token and usefulLinks,
        // so tests can read or edit them directly.
        return app().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0);
    }

    /** The app's own load: AppManager, LoadingActivity, MainActivity. */
    private MainActivity loadApp() {
        // The order of the two follows matters: the first launches the LoadingActivity that
        // AppManager started, the second the MainActivity that loading starts.
        Robolectric.buildActivity(AppManager.class).setup();
        LoadingActivity loading = followStarted();
        return followStarted();
    }

    /** A drawer item tapped: the NavigationView hands it to its listener; returns the screen shown. */
    private Fragment open(MainActivity main, int item, Class<? extends Fragment> screen) {
        // performIdentifierAction fires the item as a tap would, so the activity's own listener
        // swaps the fragment; the flag 0 asks for no special handling.
        main.getNavigationView().getMenu().performIdentifierAction(item, 0);
        // The fragment swap is committed asynchronously, so the container is polled until it holds
        // the requested type; reading it at once could return the previous screen.
        waitUntil("the screen", () -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }


    /**
     * The same plain-text ACTION_SEND intent another app's share sheet would deliver.
     */
    private Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void sharedTextIsTurnedIntoATrackingLinkAtOnce() throws Exception {
        String token = loggedIn();
        String shared = "https://www.casaverde.example/garden/pots?id=7";
        // Resolving through the package manager proves the manifest's intent filter routes the
        // share here; get(0) throws if nothing matches.
        ResolveInfo handler = app().getPackageManager().queryIntentActivities(send(shared), 0).get(0);
        assertEquals(ShareActivity.class.getName(), handler.activityInfo.name);

        // ShareActivity starts the loading screen, which in turn starts MainActivity; the two
        // follows walk that chain.
        Robolectric.buildActivity(ShareActivity.class, send(shared)).setup();
        followStarted();
        MainActivity main = followStarted();

        // The link is generated after a network call, so the test waits for the view to exist and
        // hold non-empty text.
        waitUntil("the generated link", () -> main.findViewById(R.id.linkGenerated) != null
                && ((EditText) main.findViewById(R.id.linkGenerated)).getText().length() > 0);
        // Asking the stub for the same link with the name "Android Link" (URL-encoded, the space
        // as +) gives the tracking link the screen should show.
        JsonObject same = stub("links", token, "link=" + URLEncoder.encode(shared, "UTF-8") + "&name=Android+Link");
        assertEquals(same.getAsJsonObject("link").get("link").getAsString(),
                ((EditText) main.findViewById(R.id.linkGenerated)).getText().toString());
        // The share path also selects the generate-link item in the navigation.
        assertTrue(main.getNavigationView().getMenu().findItem(R.id.bottom_navigation_generate_link).isChecked());
    }

    @Test
    public void anAlreadyTrackedLinkIsNotForwarded() throws Exception {
        loggedIn();
        // The text holds a link on the app's own tracking host, so loading must start without a
        // shareUrl extra.
        Robolectric.buildActivity(ShareActivity.class, send("see http://l.alvemex.example/abc")).setup();

        Intent loading = nextStarted();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertFalse(loading.hasExtra("shareUrl"));
    }

    @Test
    public void settingsShowTheServersFlagsAndEachToggleIsKept() throws Exception {
        String token = loggedIn();
        // The flags as the server holds them before any tap; 1 means on, as shows compares them.
        JsonObject before = stub("provision", token, null).getAsJsonObject("notificationStatus");
        Fragment settings = open(loadApp(), R.id.bottom_navigation_settings, SettingsFragment.class);
        waitUntil("the switches to show provision's flags", () -> shows(settings, before));

        for (String key : SETTINGS) {
            // getIdentifier turns each key into the view id of the same name; each click toggles
            // one switch.
            settings.getView().findViewById(app().getResources().getIdentifier(key, "id", app().getPackageName())).performClick();
        }
        // Done only when every flag differs from its earlier value, so a single unsaved toggle
        // keeps the wait going.
        waitUntil("the stub to keep every toggle", () -> {
            try {
                JsonObject now = stub("provision", token, null).getAsJsonObject("notificationStatus");
                for (String key : SETTINGS) {
                    if (now.get(key).getAsInt() == before.get(key).getAsInt()) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so stub's are rewrapped.
                throw new RuntimeException(e);
            }
        });

        // A fresh load and a second visit must show the saved flags, so the switches have to be
        // filled from the new provision data.
        JsonObject after = stub("provision", token, null).getAsJsonObject("notificationStatus");
        Fragment again = open(loadApp(), R.id.bottom_navigation_settings, SettingsFragment.class);
        waitUntil("the next visit to show the kept flags", () -> shows(again, after));
    }

    /**
     * True only when each switch's checked state equals flag == 1; for example flag 0 with a
     * checked switch returns false at once.
     */
    private boolean shows(Fragment settings, JsonObject status) {
        for (String key : SETTINGS) {
            Switch view = settings.getView().findViewById(app().getResources().getIdentifier(key, "id", app().getPackageName()));
            if (view.isChecked() != (status.get(key).getAsInt() == 1)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void helpListsTheSavedLinksAndATapOpensOne() throws Exception {
        String token = loggedIn();
        // The links in the order the help list is expected to show them.
        JsonArray links = stub("provision", token, null).getAsJsonArray("usefulLinks");
        ListView list = open(loadApp(), R.id.bottom_navigation_help, HelpFragment.class).getView().findViewById(R.id.help_list);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < links.size(); i++) {
            names.add(links.get(i).getAsJsonObject().get("name").getAsString());
        }
        // Needs exactly these names in the same order, with no extra or missing rows.
        assertEquals(names, shownTexts(list));

        // Position 1 is the second link; the tap starts HelpActivity, which starts an ACTION_VIEW
        // for that link's url and finishes itself.
        shadowOf(list).performItemClick(1);
        HelpActivity help = followStarted();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(links.get(1).getAsJsonObject().get("url").getAsString(), view.getDataString());
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpWithNoSavedLinksRestartsTheApp() throws Exception {
        loggedIn();
        MainActivity main = loadApp();
        // Removing the saved links after loading leaves help nothing to show, and the app then
        // relaunches AppManager instead of opening the screen.
        prefs().edit().remove("usefulLinks").commit();

        main.getNavigationView().getMenu().performIdentifierAction(R.id.bottom_navigation_help, 0);

        assertEquals(AppManager.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndTheAppReturnsToLogin() throws Exception {
        String token = loggedIn();
        MainActivity main = loadApp();

        main.getNavigationView().getMenu().performIdentifierAction(R.id.bottom_navigation_logout, 0);

        // Logout restarts at AppManager and finishes the main screen; the token is cleared
        // asynchronously, hence the wait below.
        Intent restart = nextStarted();
        assertEquals(AppManager.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
        waitUntil("the token to be cleared", () -> prefs().getString("token", null) == null);
        // The session must also end on the server: the old token sent as the token header to
        // account gets 401 Unauthorized.
        HttpURLConnection account = (HttpURLConnection) new URL(Meta.getData(app(), "api_url") + "account").openConnection();
        account.setRequestProperty("token", token);
        assertEquals(401, account.getResponseCode());

        // With no token stored, the restarted launcher leads to LoginActivity.
        launch(restart);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backElsewhereReturnsToStatisticsAndOnStatisticsAsksBeforeClosing() throws Exception {
        loggedIn();
        MainActivity main = loadApp();
        open(main, R.id.bottom_navigation_conversions, ConversionsFragment.class);

        // Off statistics, back returns to it, checks the first menu item and shows no dialog.
        main.onBackPressed();
        waitUntil("statistics", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StatisticsFragment);
        assertTrue(main.getNavigationView().getMenu().getItem(0).isChecked());
        assertNull(ShadowDialog.getLatestDialog());

        // On statistics, back asks with an AlertDialog and leaves the activity open.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
