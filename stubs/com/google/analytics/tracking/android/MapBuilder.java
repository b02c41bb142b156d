// Stand-in for MapBuilder of the Google Analytics v3 SDK (an analytics service), which no registry serves: builds the
// field map of a hit; createAppView() starts a screen-view hit (hit type field "&t" = "appview").
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<>();

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.fields.put("&t", "appview");
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
