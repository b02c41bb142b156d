/*
 * Covers the first-run path: the wizard's pages and its finished flag, logging in through the web
 * page or an app link, and LoadingActivity's success and error screens. Login tests post the form
 * to the stub server with postLoginForm and hand the redirect URL, which carries token=, to the
 * activity as a browser would. Loading tests start at AppManager and follow started intents;
 * errorScreen keeps launching them until one carries loadErrorMessage. The stub server can be
 * given a minimum version, stopped and restarted, so one class reaches the version, role, network
 * and token errors.
 */
package com.alvemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvemex.Activites.AppWizard.WizardActivity;
import com.alvemex.Activites.Login.LoginActivity;
import com.alvemex.Activites.Main.LoadingActivity;
import com.alvemex.Activites.Main.MainActivity;
import com.alvemex.Helpers.Date;
import com.alvemex.Models.User;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.AffiliateStubServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run wizard, log-in by page and by link, and the loading screen. */
public class WizardLoginLoadingTest extends AppHost {

    private SharedPreferences prefs() {
        return app().getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0);
    }

    /**
     * Throws on an implicit intent, which has no component.
     */
    private String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void wizardPagesThroughFourPagesAndProceedsToLogin() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        ViewPager pager = wizard.findViewById(R.id.view_pager);
        Button next = wizard.findViewById(R.id.btn_next);
        LinearLayout dots = wizard.findViewById(R.id.layoutDots);
        // One dot per page, so four pages.
        assertEquals(4, dots.getChildCount());

        // next moves one page per click, so after i clicks the pager is on page i.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page next reads proceed, skip is hidden, and the wizard is not yet marked
        // finished.
        assertEquals("proceed", next.getText().toString().toLowerCase());
        assertEquals(View.GONE, wizard.findViewById(R.id.btn_skip).getVisibility());
        assertFalse(prefs().getBoolean("isFinished", false));

        // Proceed sets isFinished and starts LoginActivity.
        next.performClick();

        assertTrue(prefs().getBoolean("isFinished", false));
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
    }

    @Test
    public void skipFinishesTheWizardAndTheNextStartOpensLogin() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // Skip must store the same finished state, since a later AppManager start goes straight to
        // login.
        wizard.findViewById(R.id.btn_skip).performClick();
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));

        Robolectric.buildActivity(AppManager.class).setup();
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
    }

    @Test
    public void logInThroughTheWebPageStoresTheTokenAndSendsThePushToken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        WebView webView = login.findViewById(R.id.loginWebview);
        String page = shadowOf(webView).getLastLoadedUrl();
        // login_url is a format string filled with login_package.
        assertEquals(String.format(login.getString(R.string.login_url), login.getString(R.string.login_package)), page);

        // The browser's part: fetch the page, post its form, hand the redirect to the WebViewClient.
        try (InputStream in = new URL(page).openStream()) {
            // The \A delimiter makes the whole stream one token, so the full page is searched.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("password"));
        }
        String redirect = postLoginForm(EMAIL, PASSWORD);
        // true means the WebViewClient took over the redirect instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        String token = prefs().getString("token", null);
        // indexOf + 6 skips the six characters of "token=", so ".../done?token=abc" gives "abc";
        // this takes the token to be the last parameter.
        assertEquals(redirect.substring(redirect.indexOf("token=") + 6), token);
        // The login stores an expiry of Date.generateExpireDate(365); the exact match needs the
        // helper to give the same value here.
        assertEquals(Date.generateExpireDate(365), prefs().getLong("expire", 0));
        assertEquals(AppManager.class.getName(), component(nextStarted()));
        // The push token is sent asynchronously after login.
        waitUntil("the push token to reach the stub", () -> server.pushToken(token) != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.pushToken(token));
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginPage() throws Exception {
        // A wrong password gives no redirect, so no token is stored.
        assertNull(postLoginForm(EMAIL, "wrong"));
        assertFalse(AppManager.isTokenValid(app()));
    }

    @Test
    public void logInByLinkStoresTheTokenWithoutThePage() throws Exception {
        String redirect = postLoginForm(EMAIL, PASSWORD);
        String token = redirect.substring(redirect.indexOf("token=") + 6);
        Uri link = Uri.parse("alvemex://login?token=" + token);
        List<ResolveInfo> handlers = app().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, link), 0);
        assertEquals(LoginActivity.class.getName(), handlers.get(0).activityInfo.name);

        // A link carrying the token is stored without loading the web page.
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        assertEquals(token, prefs().getString("token", null));
        assertTrue(AppManager.isTokenValid(app()));
        assertEquals(AppManager.class.getName(), component(nextStarted()));
    }

    @Test
    public void loadingFillsTheUserAndOpensMain() throws Exception {
        loggedIn();
        Robolectric.buildActivity(AppManager.class).setup();
        LoadingActivity loading = followStarted();

        // Loading succeeded when it starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), component(nextStarted()));
        assertEquals("Ana Popescu", User.getInstance().getName());
        assertEquals("324.1", User.getInstance().getActiveAmount().toString());
        assertEquals("97.03", User.getInstance().getPendingAmount().toString());
        // The help links from provision are kept as JSON text in preferences.
        assertTrue(prefs().getString("usefulLinks", "").contains("url"));
        assertTrue(loading.isFinishing());
    }

    /** Starts the app and launches what it starts until a loading screen relaunched with an error. */
    private LoadingActivity errorScreen() {
        // Each started intent is launched in turn until one carries loadErrorMessage, the loading
        // screen relaunched to show its error.
        Robolectric.buildActivity(AppManager.class).setup();
        Intent next = nextStarted();
        while (!next.hasExtra("loadErrorMessage")) {
            launch(next);
            next = nextStarted();
        }
        return launch(next);
    }

    @Test
    public void aTooOldVersionOffersTheNewOne() throws Exception {
        loggedIn();
        // A minimum version above the app's own, so loading stops with the version error.
        server.setVersionMin("2.0.0");
        LoadingActivity error = errorScreen();

        TextView message = error.findViewById(R.id.appLoadingError);
        Button download = error.findViewById(R.id.appLoadAgainButton);
        assertEquals(error.getString(R.string.version_error), message.getText().toString());
        assertEquals(error.getString(R.string.download_new_version), download.getText().toString());
        // The download button opens an ACTION_VIEW whose URI names this package.
        download.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains(error.getPackageName()));
    }

    @Test
    public void anotherRoleShowsTheRoleErrorWithoutRetry() throws Exception {
        // An account of a role the app does not serve.
        loggedIn("radu.ionescu@example.com", "advertiser123");
        Robolectric.buildActivity(AppManager.class).setup();
        LoadingActivity loading = followStarted();

        // The error comes after the network reply, so the text is polled; retrying cannot help, so
        // the button stays hidden.
        waitUntil("the role error", () -> ((TextView) loading.findViewById(R.id.appLoadingError)).getText().toString()
                .equals(loading.getString(R.string.role_error)));
        assertEquals(View.GONE, loading.findViewById(R.id.appLoadAgainButton).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndRetryLoadsAgain() throws Exception {
        loggedIn();
        // With the stub stopped, the loading request fails and the retry button is shown.
        server.stop();
        LoadingActivity error = errorScreen();
        Button retry = error.findViewById(R.id.appLoadAgainButton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A new stub is started and logged into, so the retry has a session to load.
        server = AffiliateStubServer.start();
        loggedIn();
        // Clearing earlier starts makes nextStarted return what the retry starts.
        shadowOf(error.getApplication()).clearNextStartedActivities();
        retry.performClick();

        assertEquals(MainActivity.class.getName(), component(nextStarted()));
    }

    @Test
    public void anUnknownTokenIsClearedAndTheAppRestartsAtLogin() throws Exception {
        loggedIn();
        // A token the stub does not know, with the rest of the session still valid.
        prefs().edit().putString("token", "unknown").commit();
        Robolectric.buildActivity(AppManager.class).setup();

        waitUntil("the token to be cleared", () -> prefs().getString("token", null) == null);
        Intent next = nextStarted();
        // Intents started before the restart are skipped until AppManager's turns up.
        while (!AppManager.class.getName().equals(component(next))) {
            next = nextStarted();
        }
        // With the token gone, the restarted launcher opens LoginActivity.
        launch(next);
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
    }
}
