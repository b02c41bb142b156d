/*
 * Receives text shared from other apps and forwards it to LoadingActivity as a "shareUrl" extra,
 * then closes itself. onCreate and onNewIntent take the same steps: build appIntent, fill it
 * through handleSendText for a plain-text ACTION_SEND, start it and finish.
 */
package com.alvemex.Activites.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ShareActivity extends AppCompatActivity {


    /**
     * LoadingActivity intent, rebuilt for each incoming share before handleSendText adds to it.
     */
    private Intent appIntent;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        appIntent = new Intent(this, LoadingActivity.class);

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain")) {
                handleSendText(intent); // Handle text being sent
            }
        }

        // LoadingActivity is started for any incoming intent, whether or not text was shared.
        startActivity(appIntent);
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String type = intent.getType();

        appIntent = new Intent(this, LoadingActivity.class);

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain")) {
                handleSendText(intent); // Handle text being sent
            }
        }
        startActivity(appIntent);
        finish();
    }

    /**
     * Only plain-text ACTION_SEND reaches here, and appIntent must already exist. Text containing
     * "l.alvemex" is dropped, so LoadingActivity starts without "shareUrl".
     */
    void handleSendText(Intent intent) {

        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (sharedText != null) {

            if (sharedText.contains("l.alvemex")) {
                return;
            }

            appIntent.putExtra("shareUrl", sharedText);

        }
    }

}
