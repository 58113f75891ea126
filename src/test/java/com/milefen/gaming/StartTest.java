/*
 * Runs GameSDK.initialize against the test server. The a_ to e_ prefixes together with
 * NAME_ASCENDING fix the order. The refused start in a runs before TestHost.start in b, and c
 * starts a second time after that. d builds its own heartbeat task with a server that refuses
 * heartbeats, and e checks a reply without data on its own.
 */
package com.milefen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestHost.field;

import android.app.Application;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Properties;

import app.analytics.EventCache;
import app.analytics.EventClient;
import app.analytics.HeartbeatTask;
import app.analytics.LocalConfigManager;
import com.milefen.gaming.analytics.EventReport;
import testsupport.TestHost;

/**
 * The SDK's start, GameSDK.initialize, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_missingRequiredConfigKeyStopsTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called for its effect: reading a key first makes sure GalnovioConfig's properties are
        // loaded before the field is read.
        GalnovioConfig.getIdFromConfig("mYLAppKey");
        Field props = field(GalnovioConfig.class, "properties");
        Field initialized = field(GameSDK.class, "initialized");
        Properties saved = (Properties) props.get(null);
        boolean wasInitialized = initialized.getBoolean(null);
        // The copy lacks mGameId_analytic_channel. initialized is cleared so the start is refused
        // for the missing key, not for having already run, and both fields are restored in
        // finally.
        Properties without = new Properties();
        without.putAll(saved);
        without.remove("mGameId_analytic_channel");
        try {
            props.set(null, without);
            initialized.setBoolean(null, false);
            GameSDK.initialize(app);
            assertFalse(GameSDK.isInitialized());
        } finally {
            props.set(null, saved);
            initialized.setBoolean(null, wasInitialized);
        }
    }

    @Test
    public void b_startEndsInOnFinishedWithCloudConfigAndQueuedEventsReachTheServer() throws Exception {
        TestHost.start();

        assertTrue(TestHost.finished);
        assertTrue(GameSDK.isInitialized());
        // The value comes from the server's default cloud config, so it shows that the start
        // fetched cloud config.
        assertEquals(600000, GalnovioConfig.getInt("yl_user_event_duration", 0));
        // The activation event is sent in the background, so the test polls the received requests
        // for up to 15 s.
        assertTrue(TestHost.await(() -> {
            try {
                return TestHost.received().contains("app_activation");
            } catch (Exception e) {
                return false;
            }
        }, 15000));
    }

    @Test
    public void c_secondInitializeIsRefused() throws Exception {
        Application app = TestHost.start();
        // A refused second initialize must not count another launch.
        long launches = LocalConfigManager.getInstance().getLaunchTimes();

        GameSDK.initialize(app);

        assertEquals(launches, LocalConfigManager.getInstance().getLaunchTimes());
    }

    @Test
    public void d_heartbeatRetriesAndStartsTheSenderAfterThreeFailures() throws Exception {
        // The SDK's own sender is not started on this test's database, so only the task's does.
        Application app = RuntimeEnvironment.getApplication();
        // Only the server and LocalConfigManager are started here, not the SDK. The server is then
        // told to answer heartbeats with 503.
        TestHost.server();
        LocalConfigManager.init(app);
        TestHost.control("/_standin/settings", "{\"heartbeat_status\": 503}");
        try {
            LocalConfigManager.getInstance().setActTime(0L);
            // Clearing failureCount makes the three failures count from zero, however many earlier
            // heartbeats failed.
            field(HeartbeatTask.class, "failureCount").setInt(null, 0);
            EventCache cache = new EventCache(app);
            EventClient client = new EventClient(cache);
            EventReport marker = new EventReport(app, EventReport.EventType.BecomeActive);
            client.sendEvent(marker);
            // The event id is cut out of the marker's JSON so that its arrival can be searched for
            // in the server's requests.
            String eventId = marker.toJson().replaceAll(".*\"eid\":\"([^\"]+)\".*", "$1");
            int heartbeatsBefore = count(TestHost.received(), "/v1/heartbeat");

            // The task runs on its own thread. The 35 s wait has to cover its retries before it
            // starts the sender that delivers the marker.
            new Thread(new HeartbeatTask(app, cache, client)).start();

            assertTrue(TestHost.await(() -> {
                try {
                    return TestHost.received().contains(eventId);
                } catch (Exception e) {
                    return false;
                }
            }, 35000));
            // At least three heartbeats, all answered with 503, came before the marker was
            // delivered.
            assertTrue(count(TestHost.received(), "/v1/heartbeat") - heartbeatsBefore >= 3);
        } finally {
            // Puts heartbeat_status back even when the test fails, so later heartbeats are
            // answered normally.
            TestHost.control("/_standin/settings", "{\"heartbeat_status\": 0}");
        }
    }

    @Test
    public void e_heartbeatReplyWithoutDataIsRefusedAsUnusable() {
        assertFalse(util.ResponseChecker.check(com.milefen.gaming.analytics.HeartbeatResponse.fromJson("{\"code\": 1, \"msg\": \"busy\"}")));
    }

    /**
     * Counts occurrences of part in text. The limit -1 keeps trailing empty pieces, so "axbx"
     * split on "x" gives "a", "b" and "", that is 3 pieces and 2 matches. Quoting makes part match
     * as literal text.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
