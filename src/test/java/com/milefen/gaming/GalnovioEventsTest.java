/*
 * Sends game events through GalnovioEvents and the bridge. Each test then checks the calls
 * recorded on Umeng's game agent and the events the test server received at /v1/report. The report
 * queue is sent in the background, so every check waits through Reported.await. A check that an
 * event was not sent first waits for a marker event sent after it. Places, levels and values carry
 * a per-run tag or number, so events left on the server by other tests never match. Tests that
 * change cloud config restore the default in finally.
 */
package com.milefen.gaming;

import static com.milefen.gaming.Reported.await;
import static com.milefen.gaming.Reported.ev;
import static com.milefen.gaming.Reported.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.google.gson.JsonObject;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.ErrorReporter;
import app.analytics.LocalConfigManager;
import com.milefen.gaming.analytics.EventTracker;
import testsupport.TestHost;

/**
 * Game events as the game sends them (GalnovioEvents and the bridge's event calls): each reaches
 * Umeng's game agent where it goes there and the SDK's report queue, which the stand-in server
 * receives at /v1/report.
 */
@RunWith(RobolectricTestRunner.class)
public class GalnovioEventsTest {
    private final GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
    /** Unique to this test, so events of other tests never match. */
    private final String tag = "t" + System.nanoTime();
    /**
     * A per-run number below 10^9 that fits an int. It serves as a level and a guide index that
     * only this run's events carry.
     */
    private final int number = (int) (System.nanoTime() % 1000000000L);

    @Before
    public void start() throws Exception {
        TestHost.start();
    }

    /** Sends an inner event after the calls under test; once it arrives, the queue before it has been sent. */
    private void sendMarkerAndWait() {
        // The marker goes out as yl_mission_complete carrying the tag, so only this test's marker
        // matches the wait below.
        Map<String, Object> marker = new HashMap<>();
        marker.put("marker", tag);
        GalnovioEvents.sendInnerEvent(EventTracker.EventName.MissionComplete, marker);
        assertEquals(1, await("yl_mission_complete", e -> tag.equals(ev(e, "marker"))).size());
    }

    @Test
    public void customEventIsReportedWithItsAttributesOnlyWithinTheConfiguredSessionDuration() throws Exception {
        try {
            // A session duration of one day lets the custom event through. The JSON map's
            // attributes arrive as the event's data, and numbers arrive as text, which is why
            // coins is parsed before the 3.0 comparison.
            Reported.cloud("{\"yl_user_event_duration\": 86400000}");
            bridge.eventMap("yl_demo_" + tag, "{\"coins\": 3, \"from\": \"shop\"}");
            List<JsonObject> sent = await("yl_demo_" + tag, e -> true);
            assertEquals("shop", ev(sent.get(0), "from"));
            assertEquals(3.0, Double.parseDouble(ev(sent.get(0), "coins")), 0);

            // A duration of 1 ms puts the session past its end, so the late event is never
            // reported. The marker wait makes the empty find below mean "not sent" rather than
            // "not yet arrived".
            Reported.cloud("{\"yl_user_event_duration\": 1}");
            bridge.event("yl_late_" + tag);
            sendMarkerAndWait();
            assertTrue(find("yl_late_" + tag, e -> true).isEmpty());
        } finally {
            Reported.cloud("{}");
        }
    }

    @Test
    public void levelEventsKeepTheLevelAndReachUmengAndTheReport() {
        // The level goes in as text and is kept as the int current level. The max level may come
        // from earlier tests, so it is checked only as at least this number.
        String level = String.valueOf(number);
        bridge.startLevel(level);
        bridge.finishLevel(level);
        bridge.failLevel(level);
        assertEquals(number, GalnovioEvents.getCurrentGameLevel());
        assertTrue(GalnovioEvents.getMaxGameLevel() >= number);
        // UMGameAgent records each call as "method:argument", so the three level calls appear in
        // that form.
        assertTrue(UMGameAgent.calls.containsAll(List.of("level_start:" + level, "level_finish:" + level, "level_fail:" + level)));
        for (String type : new String[]{"yl_level_start", "yl_level_complete", "yl_level_fail"}) {
            assertEquals(type, 1, await(type, e -> level.equals(ev(e, "level"))).size());
        }

        // startGameLevel takes a name, not a number. The current level becomes
        // LocalConfigManager's level id, and the start event carries that id as "level" next to
        // "level_name".
        int levelId = LocalConfigManager.getInstance().getLevelId();
        bridge.startGameLevel("boss_" + tag);
        assertEquals("boss_" + tag, GalnovioEvents.getCurrentLevelName());
        assertEquals(levelId, GalnovioEvents.getCurrentGameLevel());
        assertEquals(String.valueOf(levelId), ev(await("yl_level_start", e -> ("boss_" + tag).equals(ev(e, "level_name"))).get(0), "level"));
    }

    @Test
    public void emptyLevelGoesToUmengAsAName() {
        // An empty level string is still handed to Umeng, as the empty argument after each colon
        // shows.
        bridge.startLevel("");
        bridge.finishLevel("");
        bridge.failLevel("");
        assertTrue(UMGameAgent.calls.containsAll(List.of("level_start:", "level_finish:", "level_fail:")));
    }

    @Test
    public void adImpressionsCountPerTypeAndAddUpRevenue() {
        // These counters grow across tests, so they are read first and the assertions compare
        // against them plus one.
        Map<String, Object> details = GalnovioEvents.getUserDetails();
        int rewarded = (int) details.get("rewardShownTimes");
        long since = System.currentTimeMillis();
        // This is the stored rewarded revenue before the impression. at_rv_t must be it plus the
        // 0.25 from the ecpm map, cut to 4 decimals; for example 1.1 gives 1.35.
        float revenue = LocalConfigManager.getInstance().getAtRewardValue();
        Map<String, Object> ecpm = new HashMap<>();
        ecpm.put(GalnovioEvents.FIELD_KEY_REVENUE, 0.25);

        GalnovioEvents.onRewardedAdImpression("rv_" + tag, ecpm);
        GalnovioEvents.onRewardedAdReward("rv_" + tag);
        GalnovioEvents.onInterstitialAdImpression("iv_" + tag);
        GalnovioEvents.onSplashAdImpression();

        JsonObject imp = await("yl_ads_rewarded_imp", e -> ("rv_" + tag).equals(e.get("place").getAsString())).get(0);
        assertEquals(rewarded + 1, Integer.parseInt(ev(imp, "rv_ct")));
        assertEquals(GalnovioEvents.cutDecimal(revenue + 0.25f, 4), Float.parseFloat(ev(imp, "at_rv_t")), 0.0001);
        assertEquals(rewarded + 1, GalnovioEvents.getUserDetails().get("rewardShownTimes"));
        // The reward event's rvd_ct must equal the stored rewarded-ad count after
        // onRewardedAdReward.
        assertEquals(String.valueOf(LocalConfigManager.getInstance().getRewardedAdTimes()),
                ev(await("yl_ads_rewarded_reward", e -> ("rv_" + tag).equals(e.get("place").getAsString())).get(0), "rvd_ct"));
        // The interstitial impression also carries rv_ct, the rewarded-shown count that the
        // rewarded impression just raised by one.
        assertEquals(rewarded + 1, Integer.parseInt(ev(await("yl_ads_interstitial_imp",
                e -> ("iv_" + tag).equals(e.get("place").getAsString())).get(0), "rv_ct")));
        // The splash event has no place, so it is matched by a timestamp at or after the test
        // start.
        assertEquals(1, await("yl_ads_splash_imp", e -> e.get("ts").getAsLong() >= since).size());
    }

    @Test
    public void registerEventFiresAtTheConfiguredRewardedCountOnly() throws Exception {
        // RewardedRegisterComplete is set to two above the current count, so only the second of
        // the two impressions reaches it. For example, a count of 4 gives next 5 and a threshold
        // of 6, and only ad_times 6 fires yl_user_register.
        int next = LocalConfigManager.getInstance().getRewardAdTimes() + 1;
        try {
            Reported.cloud("{\"RewardedRegisterComplete\": " + (next + 1) + "}");
            GalnovioEvents.onRewardedAdImpression("reg_" + tag);
            GalnovioEvents.onRewardedAdImpression("reg_" + tag);
            sendMarkerAndWait();
        } finally {
            Reported.cloud("{}");
        }
        assertEquals(1, await("yl_user_register", e -> String.valueOf(next + 1).equals(ev(e, "ad_times"))).size());
        // The marker wait above makes certain that the first impression, at count next, did not
        // fire the event.
        assertTrue(find("yl_user_register", e -> String.valueOf(next).equals(ev(e, "ad_times"))).isEmpty());
    }

    @Test
    public void guideStepIsSentOnceAndAMalformedStepIsRejected() {
        // A guide step has the form index_description, here number and the tag. The following
        // "guide_" + tag has no numeric index.
        String step = number + "_" + tag;
        bridge.onUserGuideStep(step);
        // The same step sent twice yields only one event, and the step is kept in
        // getUserGuideSteps as the checks below show.
        bridge.onUserGuideStep(step);
        bridge.onUserGuideStep("guide_" + tag);
        sendMarkerAndWait();

        assertEquals(1, await("yl_user_guide_step", e -> tag.equals(ev(e, "yl_step_desc"))).size());
        assertEquals(String.valueOf(number), ev(await("yl_user_guide_step", e -> tag.equals(ev(e, "yl_step_desc"))).get(0), "yl_step_index"));
        assertTrue(LocalConfigManager.getInstance().getUserGuideSteps().contains(step));
        assertFalse(LocalConfigManager.getInstance().getUserGuideSteps().contains("guide_" + tag));
    }

    @Test
    public void gameFlowBonusAndUserEventsReachTheReport() {
        // This is the withdraw count before payToUser, and the withdraw event must report it plus
        // one.
        int withdrawals = LocalConfigManager.getInstance().getWithdrawTimes();
        long since = System.currentTimeMillis();
        bridge.onEnterLaunchLoading();
        bridge.onEnterGame();
        GalnovioEvents.bonusShown("bonus_" + tag);
        GalnovioEvents.giveUpBonus("bonus_" + tag);
        GalnovioEvents.onFirstBonusSceneShown();
        bridge.payToUser(5);
        GalnovioEvents.onVersionUpdate(tag);
        Map<String, Object> check = new HashMap<>();
        check.put("check", tag);
        GalnovioEvents.showCheckDialog(check);
        // The second argument appears as game_t "2.5", so 2500000 is reported divided by 10^6.
        GalnovioEvents.ThirdAuth("w_" + tag, 2500000);

        // These events have no place or tag, so each type is matched by timestamp, and exactly one
        // must exist since the test start.
        for (String type : new String[]{"yl_enter_loading", "yl_enter_game", "yl_first_red_shown"}) {
            assertEquals(type, 1, await(type, e -> e.get("ts").getAsLong() >= since).size());
        }
        for (String type : new String[]{"yl_re_bonus_shown", "yl_user_give_up_bonus"}) {
            assertEquals(type, 1, await(type, e -> ("bonus_" + tag).equals(e.get("place").getAsString())).size());
        }
        assertEquals(String.valueOf(withdrawals + 1), ev(await("yl_user_withdraw", e -> "5".equals(ev(e, "yl_amount"))).get(0), "yl_count"));
        assertEquals(1, await("yl_version_update", e -> tag.equals(ev(e, "step"))).size());
        assertEquals(1, await("yl_show_check_dialog", e -> tag.equals(ev(e, "check"))).size());
        assertEquals("2.5", ev(await("yl_third_party_auth", e -> ("w_" + tag).equals(ev(e, "w_id"))).get(0), "game_t"));
    }

    @Test
    public void reportedErrorReachesTheQueueAsAnErrorEvent() {
        // The error event's msg reads "[source] class: message". Its request carries the err_event
        // category header, which Reported copies under "headers".
        ErrorReporter.report(new IllegalStateException(tag), "EventsTest");

        JsonObject error = await("err_exception", e -> e.get("msg").getAsString().contains(tag)).get(0);
        assertEquals("[EventsTest] java.lang.IllegalStateException: " + tag, error.get("msg").getAsString());
        assertEquals("err_event", error.getAsJsonObject("headers").get("x-galnovio-event-category").getAsString());
    }

    @Test
    public void logSwitchTurnsTheSdkLogOnAndOff() {
        try {
            // Only an event sent while logging is on shows in the log as "event: <name>". The
            // finally block turns logging off even if an event call throws.
            GalnovioGamingSDKBridge.setLogEnabled(true);
            bridge.event("yl_log_" + tag);
            GalnovioGamingSDKBridge.setLogEnabled(false);
            bridge.event("yl_nolog_" + tag);
        } finally {
            GalnovioGamingSDKBridge.setLogEnabled(false);
        }
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs.contains("event: yl_log_" + tag));
        assertFalse(logs.contains("yl_nolog_" + tag));
    }
}
