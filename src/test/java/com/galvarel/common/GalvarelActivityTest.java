/*
 * Runs against a local server started by TestHost.start, which also supplies the Activity passed
 * to initSDK; the /_standin/settings control call reads and replaces the server's replies. Bridge
 * results reach the game list as "code result message" strings, and tests that wait on the network
 * poll that list or the server's received body with TestHost.await and a timeout. Static state
 * changed here (login flag, config properties, cloud map, package version, splash switch) is put
 * back before each test ends.
 */
package com.galvarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestHost.field;
import static testsupport.TestHost.started;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.adsdk.R;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GameSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.LocalConfigManager;
import guide.GuideTracker;
import testsupport.TestHost;

/**
 * The game-facing Activity and the bridge jobs that meet there, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GalvarelActivityTest {
    /**
     * Copy-on-write because the await conditions read the list while results are being added.
     */
    private final List<String> game = new CopyOnWriteArrayList<>();
    private GalnovioGamingSDKBridge bridge;

    @Before
    public void start() throws Exception {
        bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.setAndroidListener((ad, code, msg) -> game.add(ad + " " + code + " " + msg));
        bridge.initSDK(TestHost.start(), GalnovioConfig.getIdFromConfig("mGameId_AppId"), GalnovioConfig.getIdFromConfig("mGameId_AppKey"));
    }

    @Test
    public void getProductsAnswersCodeZeroOnAFailedLogin() throws Exception {
        JsonObject login = JsonParser.parseString(TestHost.control("/_standin/settings", "{}")).getAsJsonObject().getAsJsonObject("login");
        JsonObject refused = login.deepCopy();
        refused.addProperty("login_code", 500);
        // loggedIn is reset so getProducts has to log in again and meets the refused login.
        field(GalvarelActivity.class, "loggedIn").setBoolean(null, false);
        try {
            TestHost.control("/_standin/settings", "{\"login\":" + refused + "}");
            bridge.getProducts();
            // Even with the login refused, the product request reports 0 under 2003 within 10
            // seconds.
            assertTrue(TestHost.await(() -> game.contains("2003 0 "), 10000));
        } finally {
            // The saved login block is put back so later tests log in normally.
            TestHost.control("/_standin/settings", "{\"login\":" + login + "}");
        }
    }

    @Test
    public void splashStartsWithTheBridgePlacementUnlessClosed() {
        bridge.setSplashPlacementId("splash-from-bridge");
        // The switch is read when GalvarelActivity starts, so each Activity built between the
        // calls shows its effect.
        bridge.closeSplashAd(false);
        Activity shown = Robolectric.buildActivity(GalvarelActivity.class).setup().get();
        bridge.closeSplashAd(true);
        Activity closed = Robolectric.buildActivity(GalvarelActivity.class).setup().get();
        // Set back to false so the splash stays on for other tests.
        bridge.closeSplashAd(false);

        assertEquals("splash-from-bridge", started(shown, GalnovioSplashActivity.class).getStringExtra("splash_placement_id"));
        assertNull(started(closed, GalnovioSplashActivity.class));
    }

    @Test
    public void iapTestModeTurnsOnFromTheAssetFlagOrAMatchingCloudVersion() throws Exception {
        Field properties = field(GalnovioConfig.class, "properties");
        Properties saved = (Properties) properties.get(null);
        Properties debugable = new Properties();
        debugable.putAll(saved);
        debugable.setProperty("mIap_debugable", "true");
        Map<String, Object> cloud = LocalConfigManager.getCloudConfigMap();
        // The example game's manifest names no version; here the app has one.
        PackageInfo app = shadowOf(GameSDK.getMainContext().getPackageManager()).getInternalMutablePackageInfo(GameSDK.getMainContext().getPackageName());
        String version = app.versionName;
        try {
            // The version is set to 2.7.6 so the cloud value has something to match.
            app.versionName = "2.7.6";
            // A copy with mIap_debugable true replaces the config properties, so the asset flag
            // alone turns test mode on.
            properties.set(null, debugable);
            Robolectric.buildActivity(GalvarelActivity.class).setup();
            assertTrue(GameSDK.isTestIap());

            properties.set(null, saved);
            // 2.7.5 does not equal 2.7.6, so test mode stays off; only an exact match turns it on.
            cloud.put("iap_debug_version", "2.7.5");
            Robolectric.buildActivity(GalvarelActivity.class).setup();
            assertFalse(GameSDK.isTestIap());

            cloud.put("iap_debug_version", "2.7.6");
            Robolectric.buildActivity(GalvarelActivity.class).setup();
            assertTrue(GameSDK.isTestIap());
        } finally {
            properties.set(null, saved);
            cloud.remove("iap_debug_version");
            app.versionName = version;
            // Test mode is static, so it is cleared for later tests.
            GameSDK.setTestIap(false);
        }
    }

    @Test
    public void feedbackPageSendsTheTextWithTheParamsAndRefusesAnEmptyText() throws Exception {
        Activity host = Robolectric.buildActivity(GalvarelActivity.class).setup().get();
        // The JSON string travels as the feedback params; boss-7 is later looked for in what the
        // server receives.
        bridge.goFeedbackActivity("{\"level\":\"boss-7\"}");
        TestHost.await(() -> false, 0);
        Activity page = Robolectric.buildActivity(GalvarelFeedbackActivity.class, started(host, GalvarelFeedbackActivity.class)).setup().get();

        page.findViewById(R.id.btn_feedback_send).performClick();
        // An empty text is refused and the page stays open.
        assertFalse(page.isFinishing());

        // The nanoTime suffix makes the text unique, so a request from an earlier run cannot
        // satisfy the check.
        String text = "too hard " + System.nanoTime();
        ((EditText) page.findViewById(R.id.et_feedback_txt)).setText(text);
        page.findViewById(R.id.btn_feedback_send).performClick();
        assertTrue(page.isFinishing());
        assertTrue(TestHost.await(() -> {
            try {
                String received = TestHost.received();
                return received.contains(text) && received.contains("boss-7");
            } catch (Exception e) {
                // A failed read counts as not received yet, and polling goes on until 20 seconds
                // pass.
                return false;
            }
        }, 20000));
    }

    @Test
    public void eachGameCentreCallReachesTheChannelComponent() {
        GuideTracker.calls.clear();
        bridge.enterHomeScene();
        bridge.exitHomeScene();
        bridge.goGameCenter();
        bridge.requstAuth();
        bridge.exitGame();

        // The calls must reach GuideTracker in the same order; the bridge's requstAuth is recorded
        // as requestAuth.
        assertEquals(List.of("enterHomeScene", "exitHomeScene", "goGameCenter", "requestAuth", "exitGame"), GuideTracker.calls);
    }
}
