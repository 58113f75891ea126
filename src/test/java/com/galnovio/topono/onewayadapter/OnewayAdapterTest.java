/*
 * Drives the Oneway rewarded and interstitial adapters the way mediation does: each is made by
 * reflection, gets its listeners through public fields, loads with the server extras, then shows.
 * Every callback appends a label to heard, so a test can assert the full order of callbacks across
 * load and show. OnewaySdk's failLoad and failShow flags are static and switch the Oneway side to
 * failure, so the failure test resets them in finally.
 */
package com.galnovio.topono.onewayadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.anythink.core.api.f_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.oneway.export.Ad.OnewaySdk;
import testsupport.TestHost;

/**
 * The Oneway custom adapters as the mediation SDK drives them: created by class name, given the
 * server extras and their listeners, loaded and shown; the Oneway SDK is the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnewayAdapterTest {
    /**
     * Shared by every listener in a test; the first test clears it between the two adapters.
     */
    private final List<String> heard = new ArrayList<>();

    private f_2 loadListener() {
        return new f_2() {
            public void a() { heard.add("loaded"); }
            public void b(String code, String message) { heard.add("failed " + code); }
        };
    }

    private com.anythink.rewardvideo.unitgroup.api.b_2 rewardListener() {
        return new com.anythink.rewardvideo.unitgroup.api.b_2() {
            public void onRewardedVideoAdPlayClicked() { heard.add("clicked"); }
            public void onRewardedVideoAdClosed() { heard.add("closed"); }
            public void onRewardedVideoAdPlayEnd() { heard.add("end"); }
            public void a(String code, String message) { heard.add("play failed " + code); }
            public void b() { heard.add("start"); }
            public void c() { heard.add("reward"); }
        };
    }

    private com.anythink.interstitial.unitgroup.api.b_2 interstitialListener() {
        return new com.anythink.interstitial.unitgroup.api.b_2() {
            public void onInterstitialAdClicked() { heard.add("clicked"); }
            public void onInterstitialAdClose() { heard.add("closed"); }
            public void onInterstitialAdVideoEnd() { heard.add("end"); }
            public void onInterstitialAdShow() { heard.add("show"); }
            public void a(String code, String message) { heard.add("video error " + code); }
        };
    }

    /**
     * Called after each load and each show, before anything heard is asserted.
     */
    private void idle() {
        TestHost.await(() -> false, 0);
    }

    @Test
    public void adaptersRelayTheOnewayLoadAndShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same extras serve both adapters: publish_id reaches OnewaySdk, reward_id becomes the
        // rewarded placement and inter_id the interstitial one.
        Map<String, Object> serverExtras = Map.of("publish_id", "ow-publish", "inter_id", "ow-inter", "reward_id", "ow-reward");

        Rewardad reward = (Rewardad) Class.forName("com.galnovio.topono.onewayadapter.Rewardad").getConstructor().newInstance();
        reward.mLoadListener = loadListener();
        reward.loadCustomNetworkAd(activity, serverExtras, Map.of());
        idle();
        // The impression listener is set only after loading, since only the show reports to it.
        reward.mImpressionListener = rewardListener();
        reward.show(activity);
        idle();
        assertEquals("ow-publish", OnewaySdk.publishId);
        assertEquals("ow-reward", reward.getNetworkPlacementId());
        // The reward comes after end and before closed; no click appears because nothing clicks.
        assertEquals(List.of("loaded", "start", "end", "reward", "closed"), heard);
        // A shown ad is used up, so the adapter is no longer ready.
        assertFalse(reward.isAdReady());

        heard.clear();
        Interstitialad interstitial = (Interstitialad) Class.forName("com.galnovio.topono.onewayadapter.Interstitialad").getConstructor().newInstance();
        interstitial.mLoadListener = loadListener();
        interstitial.loadCustomNetworkAd(activity, serverExtras, Map.of());
        idle();
        interstitial.mImpressListener = interstitialListener();
        interstitial.show(activity);
        idle();
        assertEquals("ow-inter", interstitial.getNetworkPlacementId());
        // The interstitial reports show where the rewarded one reports start, and has no reward
        // step.
        assertEquals(List.of("loaded", "show", "end", "closed"), heard);
    }

    @Test
    public void adaptersRelayTheOnewayLoadAndPlayFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> serverExtras = Map.of("publish_id", "ow-publish", "inter_id", "ow-inter", "reward_id", "ow-reward");
        Rewardad reward = (Rewardad) Class.forName("com.galnovio.topono.onewayadapter.Rewardad").getConstructor().newInstance();
        Interstitialad interstitial = (Interstitialad) Class.forName("com.galnovio.topono.onewayadapter.Interstitialad").getConstructor().newInstance();
        reward.mLoadListener = loadListener();
        reward.mImpressionListener = rewardListener();
        interstitial.mLoadListener = loadListener();
        interstitial.mImpressListener = interstitialListener();

        try {
            OnewaySdk.failLoad = true;
            OnewaySdk.failShow = true;
            // The shows still run after the failed loads; each adapter then reports its play
            // failure to the impression listener.
            reward.loadCustomNetworkAd(activity, serverExtras, Map.of());
            interstitial.loadCustomNetworkAd(activity, serverExtras, Map.of());
            idle();
            reward.show(activity);
            interstitial.show(activity);
            idle();
        } finally {
            OnewaySdk.failLoad = false;
            OnewaySdk.failShow = false;
        }

        // Load failures arrive as code 0 through the load listeners and play failures as code 1
        // through the impression listeners, rewarded before interstitial in call order.
        assertEquals(List.of("failed 0", "failed 0", "play failed 1", "video error 1"), heard);
    }
}
