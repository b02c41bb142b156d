/*
 * Signs the user in and then hands off to AppManager. On start it clears the saved login token. If
 * the launching Intent's data URI carries a token query parameter, that token is used at once;
 * otherwise a button loads a login page into a WebView whose client watches for a URL containing
 * "?token". login saves the token with an expiry from Date.generateExpireDate, registers the
 * Firebase instance token with the server through the Alvemex API, then opens AppManager and
 * finishes.
 */
package com.alvemex.Activites.Login;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alvemex.AppManager;
import com.alvemex.Helpers.Date;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.R;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Passed to Date.generateExpireDate each time a token is saved.
     */
    private static Integer loginTokenExpireTime = Integer.valueOf(365);
    private WebView appWebView;

    private ConstraintLayout webViewProgress;

    /**
     * Catches the redirect that carries the login token and shows the progress overlay from page
     * start until page finish.
     */
    public class AppViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The token is the text after the first "?" with "token=" removed, e.g. "cb?token=abc"
            // gives "abc". The WebView's history, form data, cache and cookies are then cleared,
            // and returning true keeps the WebView from loading the redirect itself.
            if (url.contains("?token")) {
                LoginActivity.this.login(url.split("\\?")[1].replace("token=", ""));
                LoginActivity.this.appWebView.clearHistory();
                LoginActivity.this.appWebView.clearFormData();
                LoginActivity.this.appWebView.clearCache(true);
                CookieManager.getInstance().removeAllCookie();
                return true;
            }
            // Any other URL is loaded in this same WebView instead of being handed to another app.
            view.loadUrl(url);
            return false;
        }

        public void onPageStarted(WebView view, String url, Bitmap icon) {
            LoginActivity.this.changeLoadingVisibility(View.VISIBLE);

        }

        public void onPageFinished(WebView view, String url) {
            LoginActivity.this.changeLoadingVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the saved login token before anything else, so any earlier session is dropped
        // when this screen opens.
        AppManager.clearLoginToken(getApplicationContext());

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);

        Button loginButton = (Button) findViewById(R.id.loginButton);
        Uri data = getIntent().getData();

        // A deep link carrying the token skips the WebView entirely. The early return leaves
        // appWebView and webViewProgress unset, because login finishes this activity.
        if (data != null) {
            String affiliateToken = data.getQueryParameter(getString(R.string.token));
            if (affiliateToken != null) {
                login(affiliateToken);
                return;
            }
        }
        appWebView = (WebView) findViewById(R.id.loginWebview);
        webViewProgress = (ConstraintLayout) findViewById(R.id.webViewProgress);
        appWebView.setWebViewClient(new AppViewClient());
        // The login URL is the login_url format with the login_package string inserted. Both the
        // WebView and the overlay become visible, and setInitialScale(0) leaves the zoom to the
        // WebView's default.
        loginButton.setOnClickListener(view -> {
            String loginUrl = String.format(getString(R.string.login_url), getString(R.string.login_package));
            this.appWebView.setVisibility(View.VISIBLE);
            this.webViewProgress.setVisibility(View.VISIBLE);
            this.appWebView.setInitialScale(0);
            this.appWebView.loadUrl(loginUrl);
        });
    }

    /**
     * Saves the token and its expiry to the app preferences with commit, which writes
     * synchronously so the values are stored before AppManager starts. It then registers the push
     * token and replaces this screen with AppManager.
     */
    protected void login(String token) {
        SharedPreferences.Editor editor = getSharedPreferences(AppManager.APP_PREFERENCES_KEY, 0).edit();
        editor.putString("token", token);
        editor.putLong("expire", Date.generateExpireDate(loginTokenExpireTime));
        editor.commit();
        storeAppToken();
        startActivity(new Intent(this, AppManager.class));
        finish();
    }

    /**
     * Builds the request body from the device type and the Firebase instance token. device_id from
     * TelephonyManager is added only when READ_PHONE_STATE has been granted, and the map is sent
     * in both cases.
     */
    private void storeAppToken() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        Map<String, String> data = new HashMap<String, String>() {
            {
                put("device", "Android");
                put("token", FirebaseInstanceId.getInstance().getToken());
            }
        };

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            sendData(data);
        } else {
            data.put("device_id", tm.getDeviceId());
            sendData(data);
        }
    }

    /**
     * Posts the map to notifications/token/add/ on the affiliate route, and the success callback
     * ignores the response.
     */
    private void sendData(Map<String, String> data) {
        Alvemex.getInstance(this).call("notifications/token/add/", getString(R.string.affiliate_route), new VolleyCallback() {
            public void onSuccessResponse(String data) {
            }
        }, null, data, Request.Method.POST);
    }

    /**
     * Called by AppViewClient on each page start and finish. It relies on webViewProgress, which
     * onCreate sets only when no deep-link token was found.
     */
    public void changeLoadingVisibility(int visibility) {
        this.webViewProgress.setVisibility(visibility);
    }
}
