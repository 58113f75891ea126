/*
 * Tests MissionTools completing a mission, listing completed missions, doubling, and logging in
 * again on a new day. setUp logs in so that the mission list from the login config is present.
 * Each call stores "reward balance" or "failure code" in an array that is polled for up to ten
 * seconds.
 */
package com.milefen.gaming.toolbox.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.analytics.LocalConfigManager;
import testsupport.Player;
import testsupport.TestHost;

/**
 * Missions through MissionTools and MissionClient against the stand-in server; "play3" of the
 * login conf pays 20, three times a day, and doubles.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionToolsTest {
    private MissionTools tools;

    @Before
    public void setUp() throws Exception {
        assertEquals("loggedIn=true", Player.login());
        tools = MissionTools.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns "reward balance" on success or "failure code" on error.
     */
    private String complete(String key) {
        String[] result = new String[1];
        tools.completeMission(key, new MissionTools.DailyListener() {
            @Override
            public void onDailySuccess(int rewardAmount, int balance) {
                result[0] = rewardAmount + " " + balance;
            }

            @Override
            public void onFailure(GalnovioException error) {
                result[0] = "failure " + error.getErrorCode();
            }
        });
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void completedMissionPaysIsListedAndDoubles() {
        // The count of the first listed mission, expected to drop by one after "play3" is
        // completed.
        int left = tools.getMissionList().get(0).getCount();
        String[] result = new String[2];

        String done = complete("play3");
        // The completed list must show play3 with a count above zero.
        tools.getCompletedMissions(new MissionTools.GetCompletedMissionsListener() {
            @Override
            public void onSuccess(List<MissionCompletedModel> tasks) {
                result[0] = tasks.get(0).getTaskKey() + " " + (tasks.get(0).getCount() > 0);
            }

            @Override
            public void onFailure(GalnovioException error) {
                result[0] = error.getMessage();
            }
        });
        TestHost.await(() -> result[0] != null, 10000);
        // Doubling is asked only after the list reply has arrived, so it applies to the play3
        // reward.
        tools.multiple(new MissionTools.MissionMultipleListener() {
            @Override
            public void onMultipleSuccess(int reward, int afterBalance) {
                result[1] = reward + " " + afterBalance;
            }

            @Override
            public void onFailure(GalnovioException error) {
                result[1] = error.getMessage();
            }
        });
        TestHost.await(() -> result[1] != null, 10000);

        assertEquals("20", done.split(" ")[0]);
        assertEquals(left - 1, tools.getMissionList().get(0).getCount());
        assertEquals("play3 true", result[0]);
        // Doubling adds the same 20, e.g. a balance of 140 after completion becomes "20 160".
        assertEquals("20 " + (Integer.parseInt(done.split(" ")[1]) + 20), result[1]);
    }

    @Test
    public void missionCompletedOnANewDayLogsInAgainFirst() throws Exception {
        // A login date one day back makes the next completion fall on a new day.
        LocalConfigManager.getInstance().setUserLoginDate(System.currentTimeMillis() - 86400000L);

        assertEquals("20", complete("play3").split(" ")[0]);

        List<String> paths = Player.paths();
        // The last login request is recorded after the last task report.
        assertTrue(paths.lastIndexOf("/v1/login") > paths.lastIndexOf("/v1/task/report"));
        // The stored login date moves to today after the new-day login.
        assertEquals(LocalConfigManager.getInstance().getToday(), LocalConfigManager.getInstance().getUserLoginDate());
    }

    @Test
    public void unknownKeyAnswersInvalidTaskKey() {
        // An unknown key answers with the invalidTaskKey code.
        assertEquals("failure " + ErrorMessages.invalidTaskKey, complete("no_such_mission"));
    }
}
