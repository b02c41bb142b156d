/*
 * WebView with JavaScript and DOM storage enabled that turns horizontal edge flings into history
 * navigation. Every touch event goes first to a GestureDetector, whose listener checks the fling
 * and calls consumeGesture. consumeGesture goes forward on a right-to-left swipe and back on a
 * left-to-right one. The listener also sets activeGesture, so onTouchEvent can keep the event that
 * completed the swipe from reaching the page, then clear the flag.
 */
package com.alvemex.Library.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AppWebView extends WebView
{

    public Context context;
    private static final String TAG = "AppWebView";
    private static final int SWIPE_MIN_DISTANCE = 220;
    private static final String SWIPE_RIGHT = "right";
    private static final String SWIPE_LEFT = "left";
    private static final int SWIPE_MAX_OFF_PATH = 150;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    GestureDetector.SimpleOnGestureListener gestureScanner = new GestureDetector.SimpleOnGestureListener()
    {

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Only flings starting at x ≤ 80 or x ≥ 1000 pixels count; a start at x = 500 returns
            // false and the page scrolls normally.
            if (e1.getX() < 1000 && e1.getX() > 80) {
                return false;
            }

            // More than 150 pixels of vertical drift means a scroll rather than a swipe.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // A start at x = 1050 and an end at x = 800 moves 250 > 220 leftwards, so with enough
            // speed it navigates forward.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                activeGesture = true;
                consumeGesture(SWIPE_LEFT);

            }//! event happen when go right to left
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                consumeGesture(SWIPE_RIGHT);
                activeGesture = true;
            }//! event happen when go left to right
            return true;
        }
    };
    GestureDetector gd;
    private boolean activeGesture;

    @SuppressLint("JavascriptInterface")
    public AppWebView(Context context, AttributeSet attrs)
    {

        super(context, attrs);

        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        this.context = context;
        this.gd = new GestureDetector(context, gestureScanner);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        this.gd.onTouchEvent(event);

        // The flag is set while the detector handles the event that ends the fling, so that event
        // returns true without reaching the WebView; clearing it lets the next events through.
        if (this.activeGesture) {
            this.activeGesture = false;
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Navigates only when history allows it; any other direction string is ignored.
     */
    public void consumeGesture(String direction)
    {
        switch (direction) {
            case SWIPE_LEFT:
                if (this.canGoForward()) {
                    this.goForward();
                }
                break;
            case SWIPE_RIGHT:
                if (this.canGoBack()) {
                    this.goBack();
                }
                break;
        }
    }

}
