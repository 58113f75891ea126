package com.galvarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.f_2;
import com.galnovio.topono.onewayadapter.Interstitialad;
import com.galnovio.topono.onewayadapter.Rewardad;
import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.adsdk.NativeDemoRender;
import com.milefen.adsdk.R;
import com.milefen.adsdk.activity.GalnovioPolicyActivity;
import com.milefen.adsdk.ui.GalnovioSplashActivity;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * The example game's use of ads through the bridge: rewarded video, interstitial, image interstitial, splash, policy page, native view.
 */
class AdsDemo {

    /** The intent of the first Activity of that class the activity started, or null. */
    static Intent started(Activity activity, Class<?> type) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    static boolean heard(String callback) {
        return ExampleRun.await(() -> ExampleGameActivity.callbacks.contains(callback), 5000);
    }

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();

        bridge.loadVideoAd();
        heard("1003 3 ");
        System.out.println("[game] videoIsReady: " + bridge.videoIsReady());
        bridge.showVideo("level_end");
        heard("1003 1 ");

        bridge.loadInterstitialAd();
        heard("1002 3 ");
        System.out.println("[game] interstitialIsReady: " + bridge.interstitialIsReady());
        bridge.showInterstitialAd("main_menu");
        heard("1002 1 ");

        bridge.loadInterstitialImageAd();
        heard("1004 3 ");
        System.out.println("[game] interstitialImageIsReady: " + bridge.interstitialImageIsReady());
        bridge.showInterstitialImageAd("pause");
        heard("1004 1 ");

        // The splash screen the game Activity started at its creation.
        Intent splashIntent = started(activity, GalnovioSplashActivity.class);
        Activity splash = Robolectric.buildActivity(GalnovioSplashActivity.class, splashIntent).setup().get();
        ExampleRun.await(splash::isFinishing, 5000);
        System.out.println("[game] splash " + splashIntent.getStringExtra("splash_placement_id") + ": views in its container "
                + ((ViewGroup) splash.findViewById(R.id.splash_ad_contain)).getChildCount() + ", closed on dismiss " + splash.isFinishing());

        bridge.showPolicyPage();
        ExampleRun.await(() -> false, 0);
        Activity policy = Robolectric.buildActivity(GalnovioPolicyActivity.class, started(activity, GalnovioPolicyActivity.class)).setup().get();
        System.out.println("[game] policy page: " + ((TextView) policy.findViewById(R.id.tv_policy_txt)).getText().toString().split("\n")[2]);
        policy.findViewById(R.id.btn_back).performClick();
        System.out.println("[game] policy page closed by the back button: " + policy.isFinishing());

        View nativeView = new NativeDemoRender(activity).createView(activity, 0);
        new FrameLayout(activity).addView(nativeView);
        System.out.println("[game] native view: " + ((TextView) ((ViewGroup) nativeView).getChildAt(0)).getText());

        mediationDrivesTheOnewayAdapters(activity);
    }

    /**
     * Plays the mediation SDK's part for the Oneway custom adapters: it creates each by class name,
     * hands it the network's server extras and its listeners, loads it and shows it.
     */
    static void mediationDrivesTheOnewayAdapters(Activity activity) throws Exception {
        Map<String, Object> serverExtras = new HashMap<>();
        serverExtras.put("publish_id", "ow-publish-demo");
        serverExtras.put("inter_id", "ow-inter-demo");
        serverExtras.put("reward_id", "ow-reward-demo");
        f_2 loadListener = new f_2() {
            public void a() { System.out.println("[mediation] oneway ad loaded"); }
            public void b(String code, String message) { System.out.println("[mediation] oneway load failed: " + code + " " + message); }
        };

        Rewardad reward = (Rewardad) Class.forName("com.galnovio.topono.onewayadapter.Rewardad").getConstructor().newInstance();
        reward.mLoadListener = loadListener;
        reward.loadCustomNetworkAd(activity, serverExtras, new HashMap<>());
        ExampleRun.await(reward::isAdReady, 5000);
        reward.mImpressionListener = new com.anythink.rewardvideo.unitgroup.api.b_2() {
            public void onRewardedVideoAdPlayClicked() { System.out.println("[mediation] oneway rewarded clicked"); }
            public void onRewardedVideoAdClosed() { System.out.println("[mediation] oneway rewarded closed"); }
            public void onRewardedVideoAdPlayEnd() { System.out.println("[mediation] oneway rewarded play end"); }
            public void a(String code, String message) { System.out.println("[mediation] oneway rewarded play failed: " + code); }
            public void b() { System.out.println("[mediation] oneway rewarded play start"); }
            public void c() { System.out.println("[mediation] oneway rewarded reward"); }
        };
        System.out.println("[mediation] " + reward.getNetworkName() + " " + reward.getNetworkSDKVersion() + " shows " + reward.getNetworkPlacementId());
        reward.show(activity);
        ExampleRun.await(() -> false, 200);

        Interstitialad interstitial = (Interstitialad) Class.forName("com.galnovio.topono.onewayadapter.Interstitialad").getConstructor().newInstance();
        interstitial.mLoadListener = loadListener;
        interstitial.loadCustomNetworkAd(activity, serverExtras, new HashMap<>());
        ExampleRun.await(interstitial::isAdReady, 5000);
        interstitial.mImpressListener = new com.anythink.interstitial.unitgroup.api.b_2() {
            public void onInterstitialAdClicked() { System.out.println("[mediation] oneway interstitial clicked"); }
            public void onInterstitialAdClose() { System.out.println("[mediation] oneway interstitial closed"); }
            public void onInterstitialAdVideoEnd() { System.out.println("[mediation] oneway interstitial video end"); }
            public void onInterstitialAdShow() { System.out.println("[mediation] oneway interstitial shown"); }
            public void a(String code, String message) { System.out.println("[mediation] oneway interstitial video error: " + code); }
        };
        System.out.println("[mediation] " + interstitial.getNetworkName() + " shows " + interstitial.getNetworkPlacementId());
        interstitial.show(activity);
        ExampleRun.await(() -> false, 200);
    }
}
