/*
 * Checks the game bridge end to end: initSDK hands the app id, key and channel to ATSDK and the
 * Activity to AdCore, and each load or show reports back through the Android listener as "adId
 * code message". In these runs the rewarded calls report 1003, the interstitial 1002 and the image
 * interstitial 1004; a good load gives 3, a full show then adds 4 and 1, and a show with no ready
 * ad gives 5. The policy, splash and launch screens and the native view reuse are covered too.
 */
package com.galvarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.m_2;
import com.milefen.adsdk.NativeDemoRender;
import com.milefen.adsdk.R;
import com.milefen.adsdk.activity.GalnovioPolicyActivity;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.ui.GalnovioLaunchActivity;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GameSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import adcore.AdCore;
import app.analytics.LocalConfigManager;
import testsupport.TestHost;

/**
 * The ad jobs as a game drives them through the bridge, against the stand-in mediation SDK; each
 * test starts from a fresh bridge given an Activity, as the game's initSDK call gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeAdsTest {
    private final List<String> game = new ArrayList<>();
    private GalnovioGamingSDKBridge bridge;
    private Activity activity;

    @Before
    public void freshBridge() throws Exception {
        TestHost.start();
        // The bridge is a singleton and its ad objects are static fields, so both are cleared by
        // hand; otherwise an ad loaded in an earlier test would let a show succeed.
        Field instance = GalnovioGamingSDKBridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GalnovioGamingSDKBridge.rewardAd = null;
        GalnovioGamingSDKBridge.interstitialAd = null;
        GalnovioGamingSDKBridge.interstitialImageAd = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = GalnovioGamingSDKBridge.getInstance();
        // Each report is flattened into one string so whole sequences compare with equals; an
        // empty message leaves a trailing space.
        bridge.setAndroidListener((ad, code, msg) -> game.add(ad + " " + code + " " + msg));
        bridge.initSDK(activity, GalnovioConfig.getIdFromConfig("mGameId_AppId"), GalnovioConfig.getIdFromConfig("mGameId_AppKey"));
    }

    @After
    public void standInsSucceed() {
        // The failure flags are static, so they are reset after every test.
        ATSDK.failLoad = false;
        ATSDK.failShow = false;
    }

    private void idle() {
        TestHost.await(() -> false, 0);
    }

    @Test
    public void initSdkStartsTheMediationAndAdCoreAndLogSwitchReachesIt() throws Exception {
        // These fields are nulled and setup is run again, so the checks below pass only if this
        // initSDK call wrote them.
        ATSDK.appId = null;
        AdCore.getInstance().context = null;
        freshBridge();
        // The log switch is static; its effect is read from m_2.networkLogDebug.
        GalnovioGamingSDKBridge.setLogEnabled(true);

        assertEquals(GalnovioConfig.getIdFromConfig("mGameId_AppId"), ATSDK.appId);
        assertEquals(GalnovioConfig.getIdFromConfig("mGameId_AppKey"), ATSDK.appKey);
        assertEquals(GameSDK.getChannel(), ATSDK.channel);
        assertSame(activity, AdCore.getInstance().context);
        assertTrue(m_2.networkLogDebug);
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndCloses() {
        bridge.loadVideoAd();
        idle();
        assertTrue(bridge.videoIsReady());
        bridge.showVideo("level_end");
        idle();

        assertEquals(Arrays.asList("1003 3 ", "1003 4 ", "1003 1 "), game);
    }

    @Test
    public void showsBeforeAnyLoadReportNotReady() {
        bridge.showVideo("level_end");
        bridge.showInterstitialAd("menu");
        bridge.showInterstitialImageAd("pause");
        idle();

        // Only the rewarded path fills in the not-ready message; the two interstitials report 5
        // with an empty message.
        assertEquals(Arrays.asList("1003 5 reward ad is not ready", "1002 5 ", "1004 5 "), game);
    }

    @Test
    public void secondLoadWhileLoadingAnswersLoading() {
        bridge.loadVideoAd();
        bridge.loadVideoAd();
        idle();

        // The second load answers -1 at once, before the first load's 3 arrives.
        assertEquals(Arrays.asList("1003 -1 rewardAd is loading", "1003 3 "), game);
    }

    @Test
    public void notReadyReportsFiveAndAPlayErrorClosesOnceWithBothListeners() {
        List<String> adListener = new ArrayList<>();
        // A dynamic proxy records the name of every GalnovioAdListener method called, so
        // onRewardedVideoAdClosed can be counted.
        bridge.setAdListener((GalnovioAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GalnovioAdListener.class}, (proxy, method, args) -> adListener.add(method.getName())));
        ATSDK.failLoad = true;
        bridge.loadVideoAd();
        idle();
        bridge.showVideo("not_ready");
        idle();
        // A failed load reports -1 with the error text, and a later show finds nothing ready and
        // reports 5.
        assertEquals(Arrays.asList("1003 -1 AdError{mCode=4001, mErrMsg='code[ 4001 ],desc[ no fill ]'}", "1003 5 reward ad is not ready"), game);

        game.clear();
        ATSDK.failLoad = false;
        bridge.loadVideoAd();
        idle();
        ATSDK.failShow = true;
        bridge.showVideo("play_error");
        idle();
        // A play error reports 5 and then 0, and the closed callback reaches the ad listener only
        // once.
        assertEquals(Arrays.asList("1003 3 ", "1003 5 AdError{mCode=4006, mErrMsg='play failed'}", "1003 0 "), game);
        assertEquals(1, adListener.stream().filter("onRewardedVideoAdClosed"::equals).count());
    }

    @Test
    public void interstitialShowsThenIsRefusedByTheFrequencyCap() {
        Map<String, Object> cloud = LocalConfigManager.getCloudConfigMap();
        try {
            bridge.loadInterstitialAd();
            idle();
            bridge.showInterstitialAd("menu");
            idle();
            assertEquals(Arrays.asList("1002 3 ", "1002 4 ", "1002 1 "), game);

            // A large interval is written straight into the cloud config map; ready stays true,
            // yet the show is refused with 5, so readiness and the cap are checked separately.
            cloud.put("yl_inter_interval", 3600.0);
            assertTrue(bridge.interstitialIsReady());
            bridge.showInterstitialAd("menu");
            idle();
            assertEquals(Arrays.asList("1002 3 ", "1002 4 ", "1002 1 ", "1002 5 "), game);
        } finally {
            // The cloud map is shared beyond this test, so the key is removed even when an
            // assertion fails.
            cloud.remove("yl_inter_interval");
        }
    }

    @Test
    public void imageInterstitialLoadsShowsAndCloses() {
        bridge.loadInterstitialImageAd();
        idle();
        assertTrue(bridge.interstitialImageIsReady());
        bridge.showInterstitialImageAd("pause");
        idle();

        assertEquals(Arrays.asList("1004 3 ", "1004 4 ", "1004 1 "), game);
    }

    @Test
    public void policyPageNamesTheAppAndTheBackButtonCloses() {
        bridge.showPolicyPage();
        idle();
        // showPolicyPage starts its page from the Activity given to initSDK; the page is then
        // built from that same Intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalnovioPolicyActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(GalnovioPolicyActivity.class, started).setup().get();

        String text = ((TextView) page.findViewById(R.id.tv_policy_txt)).getText().toString();
        assertTrue(text.contains(GameSDK.getAppName()));
        // The text must carry the app name and must no longer hold the fixed phrase.
        assertFalse(text.contains("本游戏"));
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashShowsInItsContainerAndFinishesOnDismiss() {
        List<String> heard = new ArrayList<>();
        // The listener is set statically before the Activity is built, so it hears from creation
        // on.
        GalnovioSplashActivity.setListener(new GalnovioSplashActivity.SplashActivityListener() {
            public void onActivityDismiss() { heard.add("dismiss"); }
            public void onActivityNoAdError(GalnovioAdError adError) { heard.add("no ad"); }
            public void onActivityShowAd() { heard.add("show"); }
        });
        Intent intent = new Intent(activity, GalnovioSplashActivity.class).putExtra("splash_placement_id", "b000splash");
        Activity splash = Robolectric.buildActivity(GalnovioSplashActivity.class, intent).setup().get();
        idle();

        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.splash_ad_contain)).getChildCount());
        assertEquals(Arrays.asList("show", "dismiss"), heard);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchScreenShowsTheSplashAndFinishesOnDismissOrAtOnceWithoutAnId() {
        Intent intent = new Intent(activity, GalnovioLaunchActivity.class).putExtra("splash_placement_id", "b000splash");
        Activity launch = Robolectric.buildActivity(GalnovioLaunchActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ((FrameLayout) launch.findViewById(R.id.splash_ad_contain)).getChildCount());
        assertTrue(launch.isFinishing());

        // The same intent with an empty placement id makes the launch screen finish without
        // showing anything.
        intent.putExtra("splash_placement_id", "");
        assertTrue(Robolectric.buildActivity(GalnovioLaunchActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void nativeViewIsInflatedOnceAndHandedOutDetached() {
        NativeDemoRender render = new NativeDemoRender(activity);
        View first = render.createView(activity, 0);
        new FrameLayout(activity).addView(first);
        // A second call returns the same inflated view after taking it out of the layout it was
        // added to, so it can be added again.
        View second = render.createView(activity, 1);

        assertSame(first, second);
        assertEquals(null, second.getParent());
    }
}
