/*
 * Tests AchievementTools accepting and doubling, with a login before each test. Ascending method
 * names fix the run order: a_ asks to double before anything has been claimed, and b_ then claims
 * "first_win", doubles it and is refused a second claim. Each helper turns the listener reply into
 * "amount newPage" or a failure string and polls for it for up to ten seconds.
 */
package com.milefen.gaming.toolbox.achievement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Player;
import testsupport.TestHost;

/**
 * Achievements through AchievementTools and AchievementApi against the stand-in server. The
 * refused multiple runs first, before any claim of this JVM leaves something to double.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AchievementToolsTest {
    private AchievementTools tools;

    @Before
    public void setUp() throws Exception {
        assertEquals("loggedIn=true", Player.login());
        tools = AchievementTools.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds "amount newPage" on success, or "failure", the error code and the message.
     */
    private String accept(String key) {
        String[] result = new String[1];
        tools.achievementAccept(key, new AchievementTools.AchievementListener() {
            @Override
            public void onAcceptAchievement(int amount, int newPage) {
                result[0] = amount + " " + newPage;
            }

            @Override
            public void onAchievementFailure(GalnovioException e) {
                result[0] = "failure " + e.getErrorCode() + " " + e.getMessage();
            }
        });
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    /**
     * The failure string carries only the error code, unlike accept.
     */
    private String multiple() {
        String[] result = new String[1];
        tools.multiple(new AchievementTools.AchievementMultipleListener() {
            @Override
            public void onMultipleSuccess(int amount, int newPage) {
                result[0] = amount + " " + newPage;
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = "failure " + e.getErrorCode();
            }
        });
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void a_multipleWithNothingToDoubleAnswersCannotMultiple() {
        assertEquals("failure " + ErrorMessages.cannotMultiple, multiple());
    }

    @Test
    public void b_acceptedAchievementPaysOnceAndDoublesAndASecondClaimIsRefused() {
        String accepted = accept("first_win");
        // The second token, newPage, is treated as the balance after payment.
        int balance = Integer.parseInt(accepted.split(" ")[1]);

        assertEquals("50", accepted.split(" ")[0]);
        // Doubling pays the same 50 again, e.g. after a balance of 150 the reply is "50 200".
        assertEquals("50 " + (balance + 50), multiple());
        // A repeated claim fails with the unknownError code and the server's text.
        assertEquals("failure " + ErrorMessages.unknownError + " achievement already claimed", accept("first_win"));
    }

    @Test
    public void c_unknownKeyAnswersInvalidTaskKey() {
        assertEquals("failure " + ErrorMessages.invalidTaskKey + " Please use correct taskKey", accept("no_such_achievement"));
    }

    @Test
    public void d_unknownKeyWithoutAListenerIsDropped() {
        // A null listener leaves the failure with nowhere to go; idling the main looper runs any
        // posted callback, so a crash would surface here.
        tools.achievementAccept("no_such_achievement", null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
