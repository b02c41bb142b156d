// Stand-in for Tracker of the Google Analytics v3 SDK (an analytics service), which no registry serves: keeps the
// fields set on it and, on send, writes the hit (those fields plus the hit's own) to the device log (tag
// "Analytics"); nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private final Map<String, String> fields = new HashMap<>();

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d(TAG, "hit " + hit);
    }
}
