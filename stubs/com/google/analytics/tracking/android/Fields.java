// Stand-in for Fields of the Google Analytics v3 SDK (an analytics service), which no registry serves: the names of
// the hit fields the app sets. SCREEN_NAME is "&cd", the name the app's code also writes out itself.
package com.google.analytics.tracking.android;

public class Fields {

    public static final String SCREEN_NAME = "&cd";
}
