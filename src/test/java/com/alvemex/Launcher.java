package com.alvemex;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches AppManager as the launcher would, with the stub server of stubs/ running,
 * follows the screen it opens and prints what that screen shows.
 */
public class Launcher extends AppHost {

    @Test
    public void start() {
        Robolectric.buildActivity(AppManager.class).setup();
        Activity screen = followStarted();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : shownTexts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
