/*
 * Drives the three ad formats through the bridge singleton in a fixed load-then-show order. After
 * each call it waits for the matching callback that ExampleGameActivity records, then fires the
 * game-centre calls and prints what GuideTracker logged. It ends by acting as the mediation layer
 * for the Rewardad adapter: it gives the adapter server extras and a load listener, then an
 * impression listener once the ad is ready, then shows it. All waiting goes through
 * ExampleRun.await, which pumps the main looper so posted callbacks can run.
 */
package com.galvarel.example;

import android.app.Activity;

import com.anythink.core.api.f_2;
import com.galnovio.topono.onewayadapter.Rewardad;
import com.galvarel.common.GalnovioGamingSDKBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import guide.GuideTracker;

/**
 * The example game's use of ads through the bridge (rewarded video, interstitial, image
 * interstitial) and of the game-centre calls.
 */
class AdsDemo {

    /** Waits until the last callback the game received starts with this. */
    static void heard(String callback) {
        // Reads the shared static list directly and checks only the newest entry, so a wait passes
        // at once if the previous step already left a matching callback last.
        List<String> callbacks = ExampleGameActivity.callbacks;
        // Callbacks are stored as "ad code msg", so the prefix "1003 3 " matches ad 1003 with code
        // 3 but not code 31, thanks to the trailing space. The boolean await returns is dropped,
        // so after 15 s the run simply continues.
        ExampleRun.await(() -> !callbacks.isEmpty() && callbacks.get(callbacks.size() - 1).startsWith(callback), 15000);
    }

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.loadVideoAd();
        heard("1003 3 ");
        bridge.showVideo("level_end");
        // Each show waits on the same group as its load but with a different code, so the load's
        // callback, still last in the list, cannot satisfy the show's wait.
        heard("1003 1 ");
        bridge.loadInterstitialAd();
        heard("1002 3 ");
        bridge.showInterstitialAd("main_menu");
        heard("1002 1 ");
        bridge.loadInterstitialImageAd();
        heard("1004 3 ");
        bridge.showInterstitialImageAd("pause");
        heard("1004 1 ");

        bridge.enterHomeScene();
        bridge.exitHomeScene();
        bridge.goGameCenter();
        bridge.requstAuth();
        bridge.exitGame();
        // No wait follows the five game-centre calls; the print shows whatever GuideTracker.calls
        // holds at this point.
        System.out.println("[game] game-centre calls that reached the channel component: " + GuideTracker.calls);

        mediationDrivesTheOnewayAdapter(activity);
    }

    /**
     * Plays the mediation SDK's part for the Oneway rewarded adapter: it hands it the network's
     * server extras and its listeners, loads it and shows it.
     */
    static void mediationDrivesTheOnewayAdapter(Activity activity) {
        // Server extras as the mediation layer would pass them: publish_id and reward_id as
        // strings.
        Map<String, Object> serverExtras = new HashMap<>();
        serverExtras.put("publish_id", "ow-publish-demo");
        serverExtras.put("reward_id", "ow-reward-demo");
        Rewardad reward = new Rewardad();
        // Assigned before loadCustomNetworkAd so any report the load makes can reach it.
        reward.mLoadListener = new f_2() {
            public void a() { System.out.println("[mediation] oneway ad loaded"); }
            public void b(String code, String message) { System.out.println("[mediation] oneway load failed: " + code + " " + message); }
        };
        reward.loadCustomNetworkAd(activity, serverExtras, new HashMap<>());
        // Polls isAdReady for up to 5 s; show is called whether or not the ad became ready.
        ExampleRun.await(reward::isAdReady, 5000);
        // The impression listener is assigned only after loading, just before show, because its
        // prints cover playback.
        reward.mImpressionListener = new com.anythink.rewardvideo.unitgroup.api.b_2() {
            public void onRewardedVideoAdPlayClicked() { }
            public void onRewardedVideoAdClosed() { System.out.println("[mediation] oneway rewarded closed"); }
            public void onRewardedVideoAdPlayEnd() { }
            public void a(String code, String message) { System.out.println("[mediation] oneway rewarded play failed: " + code); }
            public void b() { System.out.println("[mediation] oneway rewarded play start"); }
            public void c() { System.out.println("[mediation] oneway rewarded reward"); }
        };
        reward.show(activity);
        // A condition that never holds turns await into a plain 200 ms pump of the main looper,
        // which gives show's posted work time to run before returning.
        ExampleRun.await(() -> false, 200);
    }
}
