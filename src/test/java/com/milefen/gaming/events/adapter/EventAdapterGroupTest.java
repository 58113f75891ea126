/*
 * Starts the SDK and checks that GDTAction was given the set id and key from config.properties'
 * "dmp" entry. It then checks that a resume, a user level and a rewarded impression each log a GDT
 * action in that order. The user level also has to reach Umeng and the report queue.
 */
package com.milefen.gaming.events.adapter;

import static com.milefen.gaming.Reported.await;
import static com.milefen.gaming.Reported.ev;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.gaming.GalnovioEvents;
import com.qq.gdt.action.GDTAction;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.TestHost;

/**
 * GDT user actions: the start builds the adapter group from config.properties' "dmp" entry, and
 * game events reach GDTAction through it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventAdapterGroupTest {

    @Test
    public void startInitsGdtFromTheDmpEntryAndGameEventsLogActions() throws Exception {
        TestHost.start();
        assertEquals("1110000001", GDTAction.actionSetId);
        assertEquals("example-secret", GDTAction.secretKey);
        // A per-run level below 100000, so the level checks match only this run's calls and
        // events.
        int level = (int) (System.nanoTime() % 100000);

        GalnovioEvents.onResume();
        GalnovioGamingSDKBridge.getInstance().setUserLevel(level);
        GalnovioEvents.onRewardedAdImpression("gdt");

        // Only the last three calls are compared, because earlier starts and tests may have logged
        // others. The rewarded impression is logged as REGISTER.
        List<String> last = GDTAction.calls.subList(GDTAction.calls.size() - 3, GDTAction.calls.size());
        assertEquals(List.of("START_APP", "UPDATE_LEVEL:" + level, "REGISTER"), last);
        // The same level reaches Umeng as player_level and the report as yl_user_level.
        assertTrue(UMGameAgent.calls.contains("player_level:" + level));
        assertEquals(1, await("yl_user_level", e -> String.valueOf(level).equals(ev(e, "user_level"))).size());
    }
}
