/*
 * Hands the "url" extra to an external viewer through ACTION_VIEW and finishes at once, so this
 * activity never shows a screen of its own. When no url is given, it starts AppManager instead.
 */
package com.alvemex.Activites.Main.Help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.alvemex.AppManager;
import com.alvemex.Library.WebView.AppWebView;

import io.fabric.sdk.android.Fabric;

public class HelpActivity extends AppCompatActivity {

    // Initiate private variables
    private AppWebView webView;
    private RelativeLayout appBackground;
    private ProgressBar appProgressBar;

    /**
     * Activity onCreate
     *
     * @param savedInstanceState - Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up before the extras are read.
        Fabric.with(this, new Crashlytics());

        Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras; HelpFragment always puts both "name" and "url".
        String url = extras.getString("url");
        String name = extras.getString("name");

        if (url == null) {
            startActivity(new Intent(HelpActivity.this, AppManager.class));
            finish();
            return;
        }

        // Whatever app handles the URL, for example a browser, opens it; finishing right away
        // means going back returns to the screen that launched this activity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finish();
    }

    /**
     * Action on toolbar item selected
     *
     * @param item - MenuItem
     * @return Boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button acts like back and also closes this activity.
            case android.R.id.home:
                onBackPressed();
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Change visibility of loading status
     *
     * @param visibility - Integer
     */
    private void changeLoadingVisibility(int visibility) {
        this.appProgressBar.setVisibility(visibility);
        this.appBackground.setVisibility(visibility);
    }
}
