/*
 * Builds a GalnovioRewardAdManager over comma-separated rewarded placement ids plus one
 * interstitial fallback id, and records its listener callbacks in heard. Placement eCPMs come from
 * ATSDK.ecpms, so each test fixes which ad wins a show. A play start is heard as the source id, an
 * " iv" mark when the interstitial was used, and the u_re value. The ATSDK failure flags are
 * static and are reset after each test.
 */
package com.milefen.adsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.anythink.core.api.ATSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics.LocalConfigManager;
import testsupport.TestHost;

/**
 * The rewarded manager's rules over its placements and interstitial fallback, against the
 * stand-in mediation SDK (each placement's eCPM is the stand-in's setting).
 */
@RunWith(RobolectricTestRunner.class)
public class GalnovioRewardAdManagerTest {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() throws Exception {
        TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void standInsSucceed() {
        ATSDK.failLoad = false;
        ATSDK.failShow = false;
    }

    private GalnovioRewardAdManager manager(String rewardIds, String interstitialId) {
        GalnovioRewardAdManager manager = new GalnovioRewardAdManager(activity, rewardIds);
        manager.setInterstitialPlacementId(interstitialId);
        manager.setAdListener(new GalnovioRewardAdListener() {
            public void onReward(Map map) { }
            public void onRewardedVideoAdClosed() { }
            public void onRewardedVideoAdFailed(GalnovioAdError error) { heard.add("failed " + error.getErrMsg()); }
            public void onRewardedVideoAdLoaded() { heard.add("loaded"); }
            public void onRewardedVideoAdPlayClicked() { }
            public void onRewardedVideoAdPlayEnd() { }
            public void onRewardedVideoAdPlayFailed(GalnovioAdError error) { heard.add("play failed " + error.getErrMsg()); }
            public void onRewardedVideoAdPlayStart(Map map) { heard.add("start " + map.get("at_src_id") + (map.containsKey("is_iv") ? " iv" : "") + " " + map.get("u_re")); }
        });
        return manager;
    }

    private void idle() {
        TestHost.await(() -> false, 0);
    }

    @Test
    public void showPicksTheHighestEcpmAndTheFallbackOnlyWhenStrictlyHigher() {
        ATSDK.ecpms.put("ecpm-a1", 1.5);
        ATSDK.ecpms.put("ecpm-a2", 2.0);
        // a2 and the fallback tie at 2.0, so the rewarded a2 must win; for b the fallback's 2.5
        // beats 2.0 and is the one shown.
        ATSDK.ecpms.put("ecpm-ai", 2.0);
        ATSDK.ecpms.put("ecpm-b1", 2.0);
        ATSDK.ecpms.put("ecpm-bi", 2.5);
        GalnovioRewardAdManager tie = manager("ecpm-a1,ecpm-a2", "ecpm-ai");
        GalnovioRewardAdManager higher = manager("ecpm-b1", "ecpm-bi");
        tie.load();
        higher.load();
        idle();
        tie.show(activity, "tie");
        higher.show(activity, "higher");
        idle();

        // Only the fallback start carries is_iv, and it has no u_re.
        assertEquals(List.of("loaded", "loaded", "start standin-ecpm-a2 3.0E-4", "start standin-ecpm-bi iv null"), heard);
    }

    @Test
    public void aFailedShowIsNotRetriedAndARebateTierAboveIntRangeApplies() {
        // A single rebate tier is put into the cloud config; with it, the later start reports u_re
        // 2.0E-4.
        LocalConfigManager.getCloudConfigMap().put("yl_inner_u_ra", "[{\"300000\":20}]");
        try {
            GalnovioRewardAdManager manager = manager("tier", null);
            manager.load();
            idle();
            ATSDK.failShow = true;
            manager.show(activity, "first");
            idle();
            ATSDK.failShow = false;
            // A second show after a failed one, with no new load, reports not ready instead of
            // trying again.
            manager.show(activity, "again");
            manager.load();
            idle();
            manager.show(activity, "third");
            idle();

            assertEquals(List.of("loaded", "play failed play failed", "play failed rewardmanager is not ready", "loaded", "start standin-tier 2.0E-4"), heard);
        } finally {
            LocalConfigManager.getCloudConfigMap().remove("yl_inner_u_ra");
        }
    }

    @Test
    public void aFailedRoundReportsOnceAndTheNextLoadStarts() {
        ATSDK.failLoad = true;
        GalnovioRewardAdManager manager = manager("fail-1,fail-2", "fail-i");
        manager.load();
        idle();
        // All three placements fail, yet the listener hears one failure for the round.
        assertEquals(1, heard.size());

        manager.load();
        idle();
        assertEquals(2, heard.size());
        // A second load after a failed round runs again and reports the same failure message.
        assertEquals(heard.get(0), heard.get(1));
    }
}
