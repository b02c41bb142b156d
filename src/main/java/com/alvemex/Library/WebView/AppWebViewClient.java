/*
 * WebViewClient that loads every link in the same WebView and shows the given progress bar from
 * page start until page finish.
 */
package com.alvemex.Library.WebView;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class AppWebViewClient extends WebViewClient
{
    private ProgressBar webViewProgress;

    public AppWebViewClient (ProgressBar webViewProgress)
    {
        this.webViewProgress = webViewProgress;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Loading the URL here and returning true marks it as handled by this view.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        this.webViewProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // INVISIBLE hides the bar but keeps its layout space.
        this.webViewProgress.setVisibility(View.INVISIBLE);
    }
}
