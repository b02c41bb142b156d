// Stand-in for EasyTracker of the Google Analytics v3 SDK (an analytics service), which no registry serves: the one
// Tracker of the app (getInstance), plus activityStart/activityStop, which write the activity's start and stop to
// the device log (tag "Analytics"); nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {

    private static final String TAG = "Analytics";

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activity start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activity stop " + activity.getClass().getName());
    }
}
