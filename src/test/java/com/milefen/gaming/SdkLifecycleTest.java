/*
 * Starts the SDK, moves an Activity to the background and back, and checks the four lifecycle
 * events reported for it. Each event is matched by a timestamp no earlier than a time taken before
 * the step that should cause it, so events from other tests do not count.
 */
package com.milefen.gaming;

import static com.milefen.gaming.Reported.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import testsupport.TestHost;

/**
 * SdkLifecycle's reports as the game's Activity leaves and comes back. Robolectric gives each test
 * a new Application; a sandbox of its own (the extra instrumented package only sets it apart) makes
 * this test's Application the one that TestHost starts the SDK on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "testsupport")
public class SdkLifecycleTest {

    @Test
    public void gameGoingToTheBackgroundAndBackIsReported() throws Exception {
        TestHost.start();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        long shown = System.currentTimeMillis();
        // The 100 ms pause is why the background event's lt, checked below, must be at least 100.
        Thread.sleep(100);
        // The system's part: no process of the app is in the foreground any more.
        shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of());
        // Pausing and then stopping should report app_resign_active and app_background. Starting
        // and resuming after "back" should report app_foreground and app_become_active.
        game.pause().stop();
        long back = System.currentTimeMillis();
        game.start().resume();

        // await returns only after a match has arrived, so get(0) reads this run's background
        // event.
        assertTrue(await("app_background", e -> e.get("ts").getAsLong() >= shown).get(0).get("lt").getAsLong() >= 100);
        assertEquals(1, await("app_resign_active", e -> e.get("ts").getAsLong() >= shown).size());
        assertEquals(1, await("app_foreground", e -> e.get("ts").getAsLong() >= back).size());
        assertEquals(1, await("app_become_active", e -> e.get("ts").getAsLong() >= back).size());
    }
}
