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
 * The app's lifecycle as SdkLifecycle reports it. Robolectric gives each test a new Application
 * and the SDK follows the one it started on, so this class runs in a sandbox of its own (the extra
 * instrumented package only sets it apart): here TestHost starts the SDK on this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "testsupport")
public class SdkLifecycleTest {

    @Test
    public void gameGoingToTheBackgroundAndBackIsReported() throws Exception {
        TestHost.start();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        long shown = System.currentTimeMillis();
        Thread.sleep(100);
        // The system's part: the app's process is no longer in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(game.get().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        game.pause().stop();
        long back = System.currentTimeMillis();
        game.start().resume();

        assertTrue(await("app_background", e -> e.get("ts").getAsLong() >= shown).get(0).get("lt").getAsLong() >= 100);
        assertEquals(1, await("app_resign_active", e -> e.get("ts").getAsLong() >= shown).size());
        assertEquals(1, await("app_foreground", e -> e.get("ts").getAsLong() >= back).size());
        assertEquals(1, await("app_become_active", e -> e.get("ts").getAsLong() >= back).size());
    }
}
