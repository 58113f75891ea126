/*
 * Exercises red envelope claim, open, doubling, withdrawal and record listing through
 * RedEnvelopeTools against the test server. Each helper starts an asynchronous call and stores the
 * reply or failure as a space-separated string in a one-element array. It then polls that array
 * with TestHost.await for up to ten seconds, so every assertion compares plain strings. setUp logs
 * in before each test, and each test uses its own placement key, so one test's cached claim data
 * does not feed another. Requests the server received are read back through Player.requests, and
 * server state is changed through TestHost.control.
 */
package com.milefen.gaming.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.Reported;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.analytics.LocalConfigManager;
import testsupport.Player;
import testsupport.TestHost;

/**
 * Red envelopes and coins through RedEnvelopeTools and CoinApi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeToolsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Login must succeed before any tool call; the disabled test shows that a refused login
        // turns RedEnvelopeTools.isEnabled false.
        assertEquals("loggedIn=true", Player.login());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls until a listener has written slot 0 or ten seconds pass; on timeout it returns null,
     * so the caller's assertion fails on null instead of waiting forever.
     */
    private static String await(String[] result) {
        TestHost.await(() -> result[0] != null, 10000);
        return result[0];
    }

    /**
     * Joins the error code and the server's message, e.g. "failure 40000 error(-5)...", so one
     * string match checks both.
     */
    private static String failure(GalnovioException e) {
        return "failure " + e.getErrorCode() + " " + e.getMessage();
    }

    /** Claims with the given multiple (null: the server's); "amount multiple" or the failure. */
    private static String claim(RedEnvelopeTools tools, Integer multiple, String desc) {
        // The listener runs off the test thread, so the array is only a holder that await polls.
        String[] result = new String[1];
        tools.claimMultipleRedEnvelope(multiple, 4, false, desc, new RedEnvelopeTools.ClaimMultipleRedEnvelopeListener() {
            @Override
            public void onSuccess(boolean hasRedEnvelope, int amount, int m, boolean isSimulate, int remainCount) {
                // Keeps hasRedEnvelope, amount and multiple only, so "true 30 2" reads as an
                // envelope of 30 with multiple 2.
                result[0] = hasRedEnvelope + " " + amount + " " + m;
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = failure(e);
            }
        }, null);
        return await(result);
    }

    private static String open(RedEnvelopeTools tools) {
        String[] result = new String[1];
        tools.openRedEnvelope(new RedEnvelopeTools.OpenRedEnvelopeListener() {
            @Override
            public void onSuccess(Integer amount, Integer balance, Map<String, Integer> attributes) {
                // The reply is "amount balance"; balanceOf takes the second token.
                result[0] = amount + " " + balance;
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = failure(e);
            }
        });
        return await(result);
    }

    private static String doubleIt(RedEnvelopeTools tools) {
        String[] result = new String[1];
        tools.multipleRedEnvelope(new RedEnvelopeTools.MultipleRedEnvelopeListener() {
            @Override
            public void onSuccess(Integer amount, Integer balance, Map<String, Integer> credits) {
                result[0] = amount + " " + balance;
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = failure(e);
            }
        });
        return await(result);
    }

    /**
     * Meaningful only on a success reply, e.g. "30 130" gives 130.
     */
    private static int balanceOf(String reply) {
        return Integer.parseInt(reply.split(" ")[1]);
    }

    @Test
    public void claimOpenAndDoubleCreditTheBalanceAndPageEventsReachTheServer() throws Exception {
        // A placement key of its own keeps this flow's cached claim apart from the other tests.
        RedEnvelopeTools tools = RedEnvelopeTools.create(app, "t_flow");
        assertTrue(RedEnvelopeTools.isEnabled());
        assertTrue(RedEnvelopeTools.getConfig().isRe());

        // With a null multiple the server's own multiple applies, which the reply shows as 2.
        assertEquals("true 30 2", claim(tools, null, "flow"));
        assertTrue(tools.hasUnopenedRedEnvelope());
        // Taken before the page event, so the report filter below counts only events made from
        // here on and not those of earlier tests.
        long since = System.currentTimeMillis();
        RedEnvelopeEvents.onOpenPageShown();
        String opened = open(tools);
        // Opening consumes the envelope the claim left unopened.
        assertFalse(tools.hasUnopenedRedEnvelope());
        // Doubling works here because the claim's multiple of 2 was above one.
        String doubled = doubleIt(tools);
        // A second open with no new claim fails with code 40000 and error(-5).
        String again = open(tools);

        assertEquals("30", opened.split(" ")[0]);
        // Doubling credits the same 30 again, e.g. an opened "30 130" becomes "30 160".
        assertEquals("30 " + (balanceOf(opened) + 30), doubled);
        // Toolbox's stored balance follows the last credit the tools received.
        assertEquals(balanceOf(doubled), (int) Toolbox.getInstance(app).getAccountBalance());
        assertTrue(again, again.startsWith("failure 40000 error(-5)"));
        // Exactly one open-page event with a timestamp at or after since must reach the server.
        assertEquals(1, Reported.await("yl_re_open_shown", e -> e.get("ts").getAsLong() >= since).size());
    }

    @Test
    public void withdrawalSendsAccountAndNameAndShowsInInfoRecordsAndLedger() throws Exception {
        RedEnvelopeTools tools = RedEnvelopeTools.create(app, "t_withdraw");
        claim(tools, null, "to withdraw");
        // The open credits the claimed envelope; its balance is the base for the expected balance
        // after withdrawal.
        int balance = balanceOf(open(tools));
        // Slots hold the order id, the newest withdrawal record, the newest ledger entry and the
        // withdrawal info.
        String[] result = new String[4];

        tools.applyForWithdrawal("Li Lei", 10, "acct-42", new RedEnvelopeTools.ApplyForWithdrawalListener() {
            @Override
            public void onSuccess(String orderId) {
                result[0] = orderId;
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[0] = failure(e);
            }
        });
        String orderId = await(result);
        // Checks the last body sent to /re/withdrawal: the account goes under "key" and the name
        // under "name".
        List<JsonObject> sent = Player.requests("/re/withdrawal");
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals("acct-42", last.get("key").getAsString());
        assertEquals("Li Lei", last.get("name").getAsString());
        // The three queries are started together, and only the info reply is awaited below; the
        // record and ledger slots are read as they stand when it arrives.
        tools.getAllWithdrawalRecords(1, 5, new RedEnvelopeTools.GetAllWithdrawalRecordsListener() {
            @Override
            public void onSuccess(List<RedEnvelopeWithdrawalRecord> records) {
                result[1] = records.get(0).getOrderId() + " " + records.get(0).getAmount() + " " + records.get(0).getStatus();
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[1] = failure(e);
            }
        });
        tools.getCoinRecord(1, 1, 5, new RedEnvelopeTools.CoinRecordListener() {
            @Override
            public void onSuccess(List<CoinRecord> records) {
                // The newest ledger entry is expected to be the withdrawal debit.
                result[2] = records.get(0).getAmount() + " " + records.get(0).getDesc();
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[2] = failure(e);
            }
        });
        tools.getWithdrawalInfo(new RedEnvelopeTools.WithdrawalInfoListener() {
            @Override
            public void onSuccess(Integer balance, Integer exchangeRate, List<WithdrawalInfo> amounts) {
                result[3] = balance + " " + exchangeRate + " " + amounts.get(0).getAmount() + "/" + amounts.get(0).getCoin();
            }

            @Override
            public void onFailure(GalnovioException e) {
                result[3] = failure(e);
            }
        });
        TestHost.await(() -> result[3] != null, 10000);

        // Order ids from the server start with "W".
        assertTrue(orderId, orderId.startsWith("W"));
        assertEquals(orderId + " 10 Accepted", result[1]);
        assertEquals("-10 withdrawal", result[2]);
        // The info shows the balance less the 10 withdrawn, an exchange rate of 100 and a first
        // option of 30/30.
        assertEquals((balance - 10) + " 100 30/30", result[3]);
    }

    @Test
    public void claimWithinPendingTimeIsAnsweredFromTheCacheAndAfterItFromTheServer() throws Exception {
        RedEnvelopeTools tools = RedEnvelopeTools.create(app, "t_cache");
        claim(tools, null, "first");
        // Counts claim requests made so far, so the later counts are relative to requests from
        // earlier tests in the same JVM.
        int claims = Player.requests("/re/claim").size();

        // Inside the pending time the claim is answered from LocalConfigManager's cached
        // ResponseData, and no request is sent.
        assertEquals("true 30 2", claim(tools, null, "cached"));
        assertEquals(claims, Player.requests("/re/claim").size());

        ResponseData cached = LocalConfigManager.getInstance().configItems.get("t_cache");
        // Moves the cached entry back by pendingTime seconds, converted to milliseconds, so it
        // counts as expired; e.g. a pendingTime of 60 moves it back 60000 ms.
        cached.setTime(cached.getTime() - LocalConfigManager.getInstance().pendingTime * 1000L);
        // Once the entry has expired, this claim sends a new request.
        claim(tools, null, "fresh");
        assertEquals(claims + 1, Player.requests("/re/claim").size());
        // Both envelopes are on the server: each open is credited and reported.
        assertEquals("30", open(tools).split(" ")[0]);
        assertEquals("30", open(tools).split(" ")[0]);
    }

    @Test
    public void envelopeClaimedBeforeARestartIsOpened() throws Exception {
        claim(RedEnvelopeTools.create(app, "t_restart"), null, "restart");
        // A new start of the app keeps no instance and no claim data of the placement.
        LocalConfigManager.getInstance().redEnvelopeTools.remove("t_restart");
        LocalConfigManager.getInstance().configItems.remove("t_restart");

        // A fresh instance with no cached claim still opens the envelope that the server holds.
        assertEquals("30", open(RedEnvelopeTools.create(app, "t_restart")).split(" ")[0]);
    }

    @Test
    public void envelopeGoneOnTheServerTriggersOneReclaimAndThenAFailure() throws Exception {
        RedEnvelopeTools tools = RedEnvelopeTools.create(app, "t_gone");
        // A multiple of 1 is used, so no doubling is armed.
        claim(tools, 1, "gone");
        // Expires this uid's coins for the placement on the server, so the claimed envelope is
        // gone when opened.
        TestHost.control("/_standin/coins/expire", "{\"uid\": " + LocalConfigManager.getInstance().getReUserId()
                + ", \"placekey\": \"t_gone\"}");

        // The open fails, reclaims once with the desc "gone_retry", and then reports the failure.
        String result = open(tools);

        assertTrue(result, result.startsWith("failure") && result.contains("(-5)"));
        // Counts only requests with the retry desc, so claims from other tests do not count.
        long retries = Player.requests("/re/claim").stream().filter(r -> r.get("desc").getAsString().equals("gone_retry")).count();
        assertEquals(1, retries);
    }

    @Test
    public void disabledToolAnswersRedEnvelopeDisabled() throws Exception {
        // A null body reads the current settings; login_code -200 makes the next login refused.
        JsonObject login = JsonParser.parseString(TestHost.control("/_standin/settings", null)).getAsJsonObject().getAsJsonObject("login");
        login.addProperty("login_code", -200);
        TestHost.control("/_standin/settings", "{\"login\": " + login + "}");
        // The finally block restores the settings and logs in again, so later tests in the JVM
        // start logged in.
        try {
            assertEquals("loggedIn=false", Player.login());
            assertFalse(RedEnvelopeTools.isEnabled());
            // With the tool disabled, the claim answers code 40002.
            assertEquals("failure 40002 Red envelope is disenabled", claim(RedEnvelopeTools.create(app, "t_off"), null, "off"));
        } finally {
            login.remove("login_code");
            TestHost.control("/_standin/settings", "{\"login\": " + login + "}");
            Player.login();
        }
    }

    @Test
    public void invalidPlacementGivesNull() {
        // An empty or null placement key gives no instance.
        assertNull(RedEnvelopeTools.create(app, ""));
        assertNull(RedEnvelopeTools.create(app, null));
    }

    @Test
    public void multipleIdIsArmedOnlyWhenTheClaimsMultipleIsAboveOne() throws Exception {
        RedEnvelopeTools tools = RedEnvelopeTools.create(app, "t_single");
        // The reply echoes the requested multiple of 1.
        assertEquals("true 30 1", claim(tools, 1, "single"));
        int doubles = Player.requests("/re/multiple").size();

        // Doubling is refused with 40008, and the unchanged request count shows that no
        // /re/multiple request was sent.
        assertEquals("failure 40008 No doubling red envelopes found", doubleIt(tools));
        assertEquals(doubles, Player.requests("/re/multiple").size());
    }
}
