// Stand-in for the Crashlytics crash-reporting SDK, which no registry serves: a Kit handed to Fabric.with, and
// logException(Throwable), which writes the non-fatal exception with its stack trace to the device log
// (tag "Crashlytics") instead of sending it to the service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
