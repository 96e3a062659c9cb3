/*
 * Starts the app at SplashActivity under Robolectric and follows each screen that the current
 * screen starts, printing the class name of every one it reaches. It stops after twenty rounds in
 * a row in which no new screen is started.
 */
package com.jalbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs SplashActivity under Robolectric, follows the screens the
 * app itself opens and prints each one it reaches. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so the first screen is
        // shown before the loop begins.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // Twenty rounds of 500 ms give ten seconds of main-looper time per screen. Because i is
        // reset to 0 and then incremented, a screen reached on any round gets nineteen more rounds
        // before the run ends.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A real pause, so that work on other threads can post its results before the looper
            // is idled again.
            Thread.sleep(100);
            // Reading the next started activity removes it from the shadow's queue. Only intents
            // with an explicit component can be followed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                i = 0;
            }
        }
    }
}
