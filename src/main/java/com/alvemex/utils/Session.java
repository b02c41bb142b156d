/*
 * Keeps small pieces of app state: string values in the default SharedPreferences, and a rate-app
 * reminder counter kept as decimal text in a private internal file. getSession lazily creates and
 * returns one shared instance, which holds no Context, so each call passes its own.
 */
package com.alvemex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Session {

    /**
     * Both counter methods use this name, so changing it makes existing saved counts read back as
     * 0.
     */
    public static final String RATE_APP_FILE_NAME = "RATE_APP_REMINDER_FILE";

    public static final String SWIPED_HAND_LEFT = "SWIPED_HAND_LEFT";
    public static final String SWIPED_HAND_RIGHT = "SWIPED_HAND_RIGHT";


    private static Session instance = null;

    public void storeOnce(Context context, String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getOnce(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key was never stored.
        return sharedPref.getString(key, null);
    }

    public int getRateAppConter(Activity context) {
        // A missing, empty or non-numeric file yields 0, and so does any other exception; a file
        // holding "3" yields 3.
        try (FileInputStream fis = context.openFileInput(RATE_APP_FILE_NAME)) {
            int aval = fis.available();
            if (aval != 0) {
                byte[] buffer = new byte[aval];
                fis.read(buffer);
                String content = new String(buffer, "UTF-8");
                return Integer.parseInt(content);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public void writeAppCounter(Activity context, int counter) {
        FileOutputStream fos;
        try {
            fos = context.openFileOutput(RATE_APP_FILE_NAME, Context.MODE_PRIVATE);
            // Replaces the whole file each time, e.g. 12 is written as the text "12"; failures are
            // only printed.
            fos.write(("" + counter).getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Session() {

    }

    public static synchronized Session getSession() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

}
