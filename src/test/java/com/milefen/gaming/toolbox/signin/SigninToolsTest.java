/*
 * Signs in once for the day, doubles the reward, then checks that a second sign-in is refused both
 * directly and after a fresh login. The signIn helper turns SigninListener callbacks into either
 * "amount second-field" or "failure message" and waits up to 10 seconds.
 */
package com.milefen.gaming.toolbox.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milefen.gaming.toolbox.GalnovioException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Player;
import testsupport.TestHost;

/**
 * Sign-in through SigninTools and SigninApi against the stand-in server: day 1 of the login conf
 * pays 10 and doubles; the server takes one sign-in a day, and a later login tells so.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninToolsTest {

    private static String signIn(SigninTools tools) {
        String[] result = new String[1];
        tools.completeSignin("daily", new SigninTools.SigninListener() {
            @Override
            public void onSigninSuccess(int amount, int pageIndex) {
                result[0] = amount + " " + pageIndex;
            }

            @Override
            public void onFailure(GalnovioException exception) {
                result[0] = "failure " + exception.getMessage();
            }
        });
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test
    public void signInPaysAndDoublesAndASecondOneTheSameDayIsRefusedAndLoginTellsSo() throws Exception {
        assertEquals("loggedIn=true", Player.login());
        SigninTools tools = SigninTools.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(tools.allowSign());
        // The first entry of the sign-in list is the day-1 reward of 10.
        assertEquals(10, (int) tools.getSigninList().get(0));
        // The day count is read before signing so the increment can be checked.
        int days = tools.getSigninDays();
        String[] doubled = new String[1];

        String signed = signIn(tools);
        tools.multiple(new SigninTools.SigninMultipleListener() {
            @Override
            public void onMultipleSuccess(int amount, int balance) {
                doubled[0] = amount + " " + balance;
            }

            @Override
            public void onFailure(GalnovioException exception) {
                doubled[0] = exception.getMessage();
            }
        });
        TestHost.await(() -> doubled[0] != null, 10000);

        assertEquals("10", signed.split(" ")[0]);
        assertFalse(tools.allowSign());
        assertEquals(days + 1, tools.getSigninDays());
        // The balance reported by multiple must equal the second field of the sign-in result plus
        // the 10 doubled coins; for example, 250 gives "10 260".
        assertEquals("10 " + (Integer.parseInt(signed.split(" ")[1]) + 10), doubled[0]);
        assertEquals("failure already signed in today", signIn(tools));
        // The login reloads the state from the server, which must still forbid signing in and keep
        // the day count.
        assertEquals("loggedIn=true", Player.login());
        assertFalse(tools.allowSign());
        assertEquals(days + 1, tools.getSigninDays());
    }
}
