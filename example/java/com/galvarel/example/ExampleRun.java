/*
 * Acts as the single Robolectric entry point. Naming ExampleApplication in @Config starts the SDK
 * before the test body; the test then waits for that start, builds the game Activity and runs the
 * event, toolbox, pay, ads and bidding demos in order. await is the shared wait for all demos and
 * pumps the main looper between polls, since tasks posted there would not run while the test
 * thread sleeps. received fetches the server's request log, used to wait for the event sender to
 * settle and to list the event names it delivered.
 */
package com.galvarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric, the Android host here, against the stand-in server
 * that `example/run` starts. It is not a test: it prints what the game sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /** Lets the main looper run until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        // The deadline is fixed once: a 15000 ms timeout started at t ends at t+15000, however
        // long each condition check takes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs every task queued on the main looper so callbacks posted there can change the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports false, even if the condition would
                // have held.
                return false;
            }
        }
        // One last idle and re-check after the loop, so a timeout of 0 still runs queued tasks
        // once, and a condition met by that run still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** What the stand-in server has received so far, as JSON. */
    public static String received() throws Exception {
        // The port comes from the http.proxyPort system property, which BidExample also uses for
        // its bid URL.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                + System.getProperty("http.proxyPort") + "/_standin/received").openConnection();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void run() throws Exception {
        // Returns after 15 s even if the SDK never reported ready; the next line prints which case
        // happened.
        await(() -> ExampleApplication.sdkReady, 15000);
        System.out.println("[game] first heartbeat answered: " + ExampleApplication.sdkReady);
        // setup() drives the Activity through create, start, post-create and resume, so
        // GalvarelActivity.onPostCreate runs here.
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        EventsDemo.run(activity);
        ToolboxDemo.run(activity);
        PayDemo.run(activity);
        AdsDemo.run(activity);
        lanrito.BidExample.run();
        // The events the game caused reach the server as the SDK's sender posts them, a few a
        // second: wait until the server has received nothing new for two seconds.
        int[] seen = {-1};
        // The condition sleeps 2 s itself. Trace: the first poll sees length 500 against -1,
        // stores it and returns false; the next sees 500 again and returns true. A failed read
        // counts as not settled, and only the length is compared, not the content.
        await(() -> {
            try {
                int now = received().length();
                boolean settled = now == seen[0];
                seen[0] = now;
                Thread.sleep(2000);
                return settled;
            } catch (Exception e) {
                return false;
            }
        }, 60000);
        // The log holds request bodies as escaped JSON strings, so the pattern matches \"et\":\"
        // with backslashes before each quote and captures the run of letters and underscores that
        // follows as one event name.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\\\\"et\\\\\":\\\\\"([a-zA-Z_]+)").matcher(received());
        java.util.List<String> events = new java.util.ArrayList<>();
        while (m.find()) events.add(m.group(1));
        System.out.println("[game] events the server received: " + events);
    }
}
