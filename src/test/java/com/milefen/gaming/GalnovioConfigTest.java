/*
 * Sets cloud config through Reported.cloud, which has the SDK fetch it with its own heartbeat,
 * then reads it back through GalnovioConfig's typed getters and the bridge. @Before starts the SDK
 * host. @After resets the cloud config to the server default, so a value set in one test is never
 * read by another. The per-run tag gives each placement name that no other test uses.
 */
package com.milefen.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvarel.common.GalnovioGamingSDKBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestHost;

/**
 * Cloud config as the server's heartbeat hands it to GalnovioConfig, and the interstitial cap
 * that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalnovioConfigTest {
    private final GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
    private final String tag = "t" + System.nanoTime();

    @Before
    public void start() throws Exception {
        TestHost.start();
    }

    @After
    public void defaultCloudConfig() throws Exception {
        Reported.cloud("{}");
    }

    @Test
    public void cloudValuesAreReadByDottedPath() throws Exception {
        // Nested JSON objects are reached by dotted keys. Each typed getter converts the leaf
        // value and returns its default when any part of the path is missing, as the "missing" and
        // "nothing" lookups below show.
        Reported.cloud("{\"yl_demo\": {\"level\": {\"boss\": 3, \"name\": \"Dragon\", \"hard\": true, \"speed\": 1.5}}}");

        assertEquals(3, GalnovioConfig.getInt("yl_demo.level.boss", 0));
        assertEquals("Dragon", GalnovioConfig.getString("yl_demo.level.name", null));
        assertTrue(GalnovioConfig.getBoolean("yl_demo.level.hard", false));
        assertEquals(1.5, GalnovioConfig.getDouble("yl_demo.level.speed", 0), 0);
        // The bridge returns cloud values as text, so the boolean comes back as "true".
        assertEquals("true", bridge.getCloudConfig("yl_demo.level.hard", "no"));
        assertEquals("Dragon", bridge.getCloudMapConfig("yl_demo.level", null).get("name"));
        assertEquals(7, GalnovioConfig.getInt("yl_demo.level.missing", 7));
        // A path whose first key is absent gives the default null instead of failing.
        assertNull(bridge.getCloudMapConfig("yl_none.yl_demo", null));
        assertEquals("no", bridge.getCloudConfig("yl_demo.nothing.hard", "no"));
        assertTrue(GalnovioConfig.getAll().containsKey("yl_demo"));
        assertEquals("B", bridge.getAbTest().get("ab_group"));
        assertFalse(bridge.getDeviceId().isEmpty());
        // updateUserRebate returns the running total after adding its argument. Adding 0 reads the
        // current total, and adding 5 must then give that total plus 5.
        int rebate = GalnovioConfig.updateUserRebate(0);
        assertEquals(rebate + 5, GalnovioConfig.updateUserRebate(5));
    }

    @Test
    public void placementCapRefusesThatPlacementWithinItsInterval() throws Exception {
        // With a 60 s interval per placement, the first call for p_ passes and the second, made
        // within that interval, is refused. Placement q_ keeps its own time and passes.
        Reported.cloud("{\"yl_inter_place_interval\": 60}");
        assertTrue(GameSDK.canShowInterstitial("p_" + tag));
        assertFalse(GameSDK.canShowInterstitial("p_" + tag));
        assertTrue(GameSDK.canShowInterstitial("q_" + tag));
        // Both calls for p_ were counted, so interTriggerCount is 2, while interSerialTriggerCount
        // stands at 1 after the refusal.
        assertTrue(PlacementStats.getInstance(GameSDK.getMainContext())
                .runExpression("p_" + tag, "interTriggerCount == 2 && interSerialTriggerCount == 1", false));
    }
}
