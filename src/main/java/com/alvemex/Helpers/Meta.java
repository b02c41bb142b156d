/*
 * Looks up a string in the application's manifest meta-data by key, and returns null when the key
 * is absent or the package lookup fails.
 */
package com.alvemex.Helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

// Reads a value from the application's manifest meta-data
public class Meta {

    private static final String TAG = "Helpers Meta";

    /**
     * A missing package is logged to Crashlytics and Logcat instead of thrown, so callers must
     * handle a null result.
     */
    public static String getData(Context context,String name) {

        String value = null;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai =pm.getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
            Bundle aBundle =ai.metaData;

            value = aBundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Unable to load meta-data: " + e.getMessage());
        }

        return value;
    }
}
