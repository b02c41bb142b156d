/*
 * Entry activity that decides which screen opens and then finishes itself. onCreate checks the
 * wizard flag first, then the stored login token, and sends the user to WizardActivity,
 * LoginActivity or LoadingActivity in that order of priority. Its static helpers read and clear
 * the "token" and "expire" values kept in the preferences file named by APP_PREFERENCES_KEY, the
 * same file WizardManager uses for its wizard flag. storeAppToken registers the device's Firebase
 * push token with the API before the main app starts.
 */
package com.alvemex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvemex.Activites.AppWizard.WizardActivity;
import com.alvemex.Activites.AppWizard.WizardManager;
import com.alvemex.Activites.Login.LoginActivity;
import com.alvemex.Activites.Main.LoadingActivity;
import com.alvemex.Helpers.Date;
import com.alvemex.Helpers.NotificationParser;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;

import es.dmoral.toasty.Toasty;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 *  AppManager contains every logic try to open, restart or refresh the app.
 * If the user has not passed the wizard yet it will be redirected to the wizard,
 * otherwise the login screen is shown when there is no valid token.
 */
public class AppManager extends AppCompatActivity {

    /**
     * Preferences file name shared by this class, WizardManager and the token helpers.
     */
    public static String APP_PREFERENCES_KEY = "alvemex";
    public static String ROLE_AFFILIATE = "Affiliate";
    public static String BROADCAST_CHANNEL_MENU_CHANGE = "menu_change";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        WizardManager wizardManager = new WizardManager(getApplicationContext());
        Toasty.Config.getInstance()
                .setSuccessColor(getResources().getColor(R.color.colorPrimary))
                .apply();
        // The wizard check comes first, so an unfinished wizard is shown even when a valid token
        // is stored.
        if (!wizardManager.isWizardFinished()) {
            loadAppWizard();
        } else if (!isTokenValid(getApplicationContext())) {
            loadLogin();
        } else {
            startApplication();
        }
    }


    /**
     * Loag Wizard Screen
     */
    protected void loadAppWizard() {
        // Like loadLogin and startApplication, finishes this activity after starting the next, so
        // back never returns to this routing screen.
        Intent i = new Intent(this, WizardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Load Login Screen
     */
    protected void loadLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Start the app by loading and update content from server
     */
    protected void startApplication() {
        Intent i = new Intent(this, LoadingActivity.class);
        String notificationDetails = null;
        try {
            // Notification extras from the launching Intent are converted by NotificationParser;
            // on a JSONException the value stays null and LoadingActivity receives a null
            // "notificationDetails" extra.
            notificationDetails = NotificationParser.parse(getIntent().getExtras());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtra("notificationDetails", notificationDetails);
        storeAppToken();
        startActivity(i);
        finish();
    }

    /**
     * Back is ignored while this routing screen is showing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Clean login token
     */
    public static void clearLoginToken(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences ps = context.getSharedPreferences(APP_PREFERENCES_KEY, 0);
        final SharedPreferences.Editor editor = ps.edit();
        String token = ps.getString("token", null);
        // With no stored token there is nothing to log out and no request is sent.
        if (token == null)
            return;
        Alvemex api = Alvemex.getInstance(context);
        Map<String, String> params = new HashMap<String, String>() {{
            put("pushToken", FirebaseInstanceId.getInstance().getToken());
        }};
        // Token and expiry are cleared only when the logout call succeeds; until then isTokenValid
        // still sees the old token.
        VolleyCallback callback = (String result) -> {
            editor.putString("token", null);
            editor.putLong("expire", Date.generateExpireDate(0));
            editor.commit();
        };
        // 1 is Volley's Request.Method.POST.
        api.call("logout", "", callback, null, params, 1);
    }


    /**
     * This function checks if user has already a token token exist and still valid
     * @param context
     * @return
     */
    public static boolean isTokenValid(Context context) {
        SharedPreferences ps = context.getSharedPreferences(APP_PREFERENCES_KEY, 0);
        String token = ps.getString("token", null);
        Long expire = ps.getLong("expire", 0);
        // Valid only when a token exists, an expiry was stored (0 means none), and the current
        // time has not passed it; a time equal to the expiry still counts as valid.
        return token != null && expire != 0 && Date.getCurrentTime() <= expire;
    }

    /**
     * Store user token to allow push notifications.
     */
    public void storeAppToken() {
        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final String token = FirebaseInstanceId.getInstance().getToken();
        // Firebase may not have issued a token yet; then nothing is registered on this launch.
        if (token == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>() {{
            put("device", "Android");
            put("device_id", deviceId);
            put("token", token);
        }};

        sendData(params);
    }

    /**
     * Store user phone token for push notification
     * @param params
     */
    private void sendData(Map<String, String> params) {
        Alvemex api = Alvemex.getInstance(this);
        // The response body is ignored; the empty callback only satisfies the call's signature.
        api.call("notifications/token/add/",
                getString(R.string.affiliate_route),
                new VolleyCallback() {
                    @Override
                    public void onSuccessResponse(String result) {
                    }
                },
                null,
                params,
                Request.Method.POST);

    }
}
