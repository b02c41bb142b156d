/*
 * Static helpers that show toast messages for connection and server errors, and check whether a
 * network is available.
 */
package com.alvemex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.alvemex.R;

public class Utils {
    public static void handleNoInternet(Context context) {
        Toast.makeText(context,
                context.getString(R.string.internet_connection_error),
                Toast.LENGTH_LONG).show();
    }

    public static void handleError(Context context, int errorCode) {
        // Looks up a string resource named after the code, e.g. 5 becomes "error_5"; a code with
        // no matching resource shows nothing.
        int resId = context.getResources().getIdentifier("error_" + Integer.toString(errorCode), "string",
                context.getPackageName());
        if (resId == 0) {
            return;
        }
        Toast toast = Toast.makeText(context,
                context.getString(resId),
                Toast.LENGTH_LONG);
        toast.show();
    }

    public static boolean isOnline(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Without an active network netInfo is null and this returns false; a connection still
        // being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }
}
