/*
 * Exercises the payment toolbox end to end under Robolectric, either through the game-facing
 * bridge or by calling PayTools directly. Each test builds the example game activity, takes the
 * PayTools singleton for it and waits for login before acting. Results are read back in three
 * ways: as "code status payload" strings in the activity's shared callbacks list, as request
 * counts on server paths, or as listener lists that worker threads fill and the test polls with
 * await. Global state that a test changes (test IAP mode, the stored pay message, the user id, the
 * order timeout) is reset in setUp or in finally blocks, because the singletons outlive each test.
 */
package com.milefen.gaming.toolbox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestHost.await;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.galvarel.example.ExampleGameActivity;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.Reported;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.GalnovioException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.analytics.LocalConfigManager;
import testsupport.Player;
import testsupport.TestHost;

/**
 * Products, WeChat pay, order checks, the H5 order and IAP events, through the bridge and PayTools,
 * against the stand-in server (no WeChat app is installed here).
 */
@RunWith(RobolectricTestRunner.class)
public class PayToolsTest {
    private ExampleGameActivity activity;
    private PayTools pay;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        pay = PayTools.getInstance(activity);
        // Test IAP mode is switched off so that payNow takes the real order path; the test-mode
        // test below shows that true brings up a three-button dialog instead.
        GameSDK.setTestIap(false);
        // Clears any pay message left by an earlier test, because checkOrder, checkMissOrder and
        // the reward event all read or clear it.
        LocalConfigManager.getInstance().setPayMessage(null);
        // A one-element array lets the anonymous listener write a flag that the polling lambda can
        // read.
        boolean[] loggedIn = {false};
        GalvarelActivity.setLoginListener(new GalvarelActivity.LoginListener() {
            @Override
            public void loginFailure() {
            }

            @Override
            public void loginSuccess() {
                loggedIn[0] = true;
            }
        });
        // setUp fails unless loginSuccess arrives within 10 seconds; loginFailure does nothing, so
        // a failed login shows up only as this timeout.
        assertTrue(await(() -> loggedIn[0], 10000));
    }

    /** The first bridge callback for this job after index from, as "ad code msg". */
    static String callback(int ad, int from, long timeoutMs) {
        // The list is shared by every test, so callers pass the size it had before their call and
        // only newer entries are scanned.
        List<String> seen = ExampleGameActivity.callbacks;
        String[] found = {null};
        await(() -> {
            for (int i = from; i < seen.size(); i++) {
                // The trailing space in the prefix stops ad 2001 from matching an entry such as
                // "20011 ...". The loop does not break, so if several matches are present when a
                // poll succeeds, the last one is returned; null is returned on timeout.
                if (seen.get(i).startsWith(ad + " ")) found[0] = seen.get(i);
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /** Clicks a button of the next dialog shown after previous; the click's listener runs on the main looper. */
    static void click(Dialog previous, int button) {
        // The dialog must be a different object from previous and must be showing; passing null
        // accepts any showing dialog.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GalnovioGamingSDKBridge bridge() {
        return GalnovioGamingSDKBridge.getInstance();
    }

    @Test
    public void productListReachesTheGameAsAJsonList() throws Exception {
        // The count is taken before the call so that only callbacks produced by this call are
        // examined.
        int from = ExampleGameActivity.callbacks.size();
        bridge().getProducts();
        String cb = callback(2003, from, 10000);
        assertTrue(cb, cb.startsWith("2003 1 "));
        // substring(7) drops the seven characters of "2003 1 ", leaving a JSON object whose "list"
        // field holds the product array as a string.
        JSONArray list = new JSONArray(new JSONObject(cb.substring(7)).getString("list"));
        assertEquals(2, list.length());
        assertEquals("gems_60", list.getJSONObject(0).getString("item"));
        assertEquals(600, list.getJSONObject(0).getInt("amount"));
    }

    @Test
    public void wechatPayCreatesTheOrderAndEndsWithoutWechat() throws Exception {
        int orders = Player.requests("/b/wx").size();
        int from = ExampleGameActivity.callbacks.size();
        bridge().payNow(1, "lv3");
        assertEquals("2001 -1 ", callback(2001, from, 10000));
        assertEquals(orders + 1, Player.requests("/b/wx").size());
        assertFalse(pay.getWxApi().isWXAppInstalled());
    }

    @Test
    public void aStoredOrderIsReportedPaidOnlyOnceTheServerSaysSo() throws Exception {
        // The order is created directly through PaymentApi to get a real server record id, then
        // stored as the pending pay message the way a started payment would store it.
        String recordId = new PaymentApi(activity).createWxOrder(2).getData().getRecordId();
        String message = "{\"goodsId\":\"2\",\"orderId\":\"" + recordId + "\"}";
        LocalConfigManager.getInstance().setPayMessage(message);
        int from = ExampleGameActivity.callbacks.size();
        bridge().checkOrder();
        // While the server has the order unpaid, checkOrder answers -1 and keeps the stored
        // message.
        assertEquals("2002 -1 ", callback(2002, from, 10000));
        assertEquals(message, pay.getPayMessage());

        // Marks the order paid on the server; the next check must answer 1 and echo the stored
        // message as payload.
        TestHost.control("/_standin/pay?order=" + recordId, null);
        from = ExampleGameActivity.callbacks.size();
        bridge().checkOrder();
        assertEquals("2002 1 " + message, callback(2002, from, 10000));
    }

    @Test
    public void wechatCancelReportsItsTextWhichTheBridgeTurnsIntoMinusTwo() throws Exception {
        int from = ExampleGameActivity.callbacks.size();
        bridge().payNow(1, "");
        // The result is discarded; waiting only makes sure the payNow round has ended before the
        // response is injected.
        callback(2001, from, 10000);
        // WeChat would now be open with the order: only an installed WeChat app gets this far.
        Field awaiting = PayTools.class.getDeclaredField("awaitingWxResponse");
        // The private flag is set by reflection to put PayTools in the state it reaches after
        // handing an order to WeChat, which this environment cannot do.
        awaiting.setAccessible(true);
        awaiting.setBoolean(pay, true);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        from = ExampleGameActivity.callbacks.size();
        pay.onResp(resp);
        assertEquals("2001 -2 ", callback(2001, from, 5000));
    }

    @Test
    public void missedOrderCheckRefusesAGiftWithAWrongSignAndFindsNoStoredOrder() throws Exception {
        // Makes the server offer a gift for this device; going by the test name, its sign does not
        // verify, so no gift message may be kept.
        TestHost.control("/_standin/gift", "{\"yldid\":\"" + GameSDK.getGalnovioDeviceId() + "\",\"id\":9,\"item\":\"gems_gift\"}");
        int gifts = Player.requests("/v1/item/gift").size();
        List<Integer> successes = new ArrayList<>();
        List<GalnovioException> failures = new ArrayList<>();
        PayTools.CheckNativeOrderListener listener = new PayTools.CheckNativeOrderListener() {
            @Override
            public void onSuccess(int status) {
                successes.add(status);
            }

            @Override
            public void onFailure(GalnovioException e) {
                failures.add(e);
            }
        };
        // checkMissOrder and givingGift each send one /v1/item/gift request, which is why the wait
        // below is for two new requests.
        pay.checkMissOrder(listener);
        // A second gift check queues behind the first on PayTools' one thread.
        pay.givingGift(listener);
        assertTrue(await(() -> {
            try {
                return Player.requests("/v1/item/gift").size() == gifts + 2;
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        // Exactly one failure is expected, noMissedOrder from the missed-order check, since no pay
        // message is stored; the refused gift reaches neither list.
        assertEquals(1, failures.size());
        assertEquals(ErrorMessages.noMissedOrder, failures.get(0).getErrorCode());
        assertTrue(successes.isEmpty());
        assertNull(pay.getGiftMessage());
    }

    @Test
    public void h5OrderOpensItsPayUrlPollsUntilTheTimeoutAndReportsAPaidOrder() throws Exception {
        // A made-up activity that handles VIEW intents with the weixin scheme, so that the pay URL
        // opened by payNow has a handler to resolve to.
        ComponentName handler = new ComponentName("test.h5", "test.h5.PayPage");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
        List<String> results = new ArrayList<>();
        PayTools.OrderListener orderListener = new PayTools.OrderListener() {
            @Override
            public void onOrderSuccess() {
                results.add("ordered");
            }

            @Override
            public void onOrderFailure(String message) {
                results.add(message);
            }
        };
        PayTools.OnPayListener payListener = new PayTools.OnPayListener() {
            @Override
            public void onPaySuccess(PayTools.OrderStatus status, String orderNo, Integer amount) {
                results.add(status + " " + orderNo + " " + amount);
            }

            @Override
            public void onPayFailure(PayTools.OrderStatus status, String message) {
                results.add(status + " " + message);
            }
        };
        pay.payNow(1, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, orderListener);
        assertTrue(await(() -> results.size() == 1, 10000));
        assertEquals("ordered", results.get(0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("weixin://wap/pay?"));

        // A timeout of 1 makes payComplete's polling give up quickly; the finally block puts back
        // 5.
        pay.setOrderTimeOut(1);
        try {
            pay.payComplete(payListener);
            assertTrue(await(() -> results.size() == 2, 10000));
            // The order was never paid, so the poll times out and reports a failure status with
            // the server's message.
            assertEquals("ORDER_STATUS_FAILURE 交易失败", results.get(1));
            int checks = Player.requests("/b/check").size();
            // Waits 1.5 s and then checks that no further /b/check requests arrived, which proves
            // polling stopped after the failure.
            await(() -> false, 1500);
            assertEquals(checks, Player.requests("/b/check").size());

            pay.payNow(1, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, orderListener);
            assertTrue(await(() -> results.size() == 3, 10000));
            // payNow stored the new order's merchant order number in LocalConfigManager, so that
            // is where it is read back from to mark the order paid.
            String orderNo = LocalConfigManager.getInstance().getMhtOrderNo();
            TestHost.control("/_standin/pay?order=" + orderNo, null);
            pay.payComplete(payListener);
            assertTrue(await(() -> results.size() == 4, 10000));
            // A paid order reports success with its order number and the amount 1 for goods 1.
            assertEquals("ORDER_STATUS_SUCCESS " + orderNo + " 1", results.get(3));
        } finally {
            pay.setOrderTimeOut(5);
        }
    }

    @Test
    public void callsBeforeLoginAnswerLoginRequired() throws Exception {
        Integer uid = LocalConfigManager.getInstance().getReUserId();
        int orders = Player.requests("/b/wx").size();
        List<GalnovioException> failures = new ArrayList<>();
        // A user id of 0 counts as logged out; the real id is restored in finally even if the wait
        // fails.
        LocalConfigManager.getInstance().setReUserId(0);
        try {
            pay.getProductList(new PayTools.ProductListListener() {
                @Override
                public void onSuccess(List<CommonResponseDataProduct> products) {
                }

                @Override
                public void onFailure(GalnovioException e) {
                    failures.add(e);
                }
            });
            pay.nativePay(1, new PayTools.NativePayListener() {
                @Override
                public void onPaySuccess(int status, String orderId) {
                }

                @Override
                public void onPayFailure(GalnovioException e) {
                    failures.add(e);
                }
            });
            assertTrue(await(() -> failures.size() == 2, 5000));
        } finally {
            LocalConfigManager.getInstance().setReUserId(uid);
        }
        assertEquals(ErrorMessages.loginRequired, failures.get(0).getErrorCode());
        assertEquals(ErrorMessages.loginRequired, failures.get(1).getErrorCode());
        // Neither call reached the order endpoint.
        assertEquals(orders, Player.requests("/b/wx").size());
    }

    @Test
    public void testModeDialogAnswersWithItsThreeButtons() throws Exception {
        GameSDK.setTestIap(true);
        try {
            bridge().payNow(1, "");
            // The neutral button stores a pay message for goods 1 without reporting to the game.
            click(null, DialogInterface.BUTTON_NEUTRAL);
            String stored = pay.getPayMessage();
            assertTrue(stored, stored.contains("\"goodsId\":\"1\""));
            List<Integer> found = new ArrayList<>();
            pay.checkMissOrder(new PayTools.CheckNativeOrderListener() {
                @Override
                public void onSuccess(int status) {
                    found.add(status);
                }

                @Override
                public void onFailure(GalnovioException e) {
                }
            });
            // The list is checked without waiting, so in test mode checkMissOrder must call back
            // on the calling thread; it reports status 1 and clears the stored message.
            assertEquals(List.of(1), found);
            assertNull(pay.getPayMessage());

            int from = ExampleGameActivity.callbacks.size();
            // The previous dialog is passed so that click waits for the new one instead of
            // reclicking the old one.
            Dialog previous = ShadowDialog.getLatestDialog();
            bridge().payNow(1, "");
            click(previous, DialogInterface.BUTTON_POSITIVE);
            // The positive button reports success with the same message the neutral button stored,
            // so the message depends only on the goods.
            assertEquals("2001 1 " + stored, callback(2001, from, 5000));

            from = ExampleGameActivity.callbacks.size();
            previous = ShadowDialog.getLatestDialog();
            bridge().payNow(1, "");
            click(previous, DialogInterface.BUTTON_NEGATIVE);
            // The negative button reports -1 with that message.
            assertEquals("2001 -1 " + stored, callback(2001, from, 5000));
        } finally {
            GameSDK.setTestIap(false);
        }
    }

    @Test
    public void iapEventsReachTheServerAndTheRewardClearsThePayMessage() throws Exception {
        LocalConfigManager.getInstance().setPayMessage("{\"goodsId\":\"2\",\"orderId\":\"0\"}");
        // Only events stamped at or after this moment count, so reports from earlier tests are
        // ignored.
        long since = System.currentTimeMillis();
        bridge().showIapProduct("2");
        bridge().sendIapReward("pay");
        // The check is made with no wait, so sendIapReward must clear the message before it
        // returns.
        assertNull(pay.getPayMessage());
        for (String type : new String[]{"yl_user_pay_show_product", "yl_user_pay_send_reward"}) {
            // Exactly one event of each type must have been reported since the test began.
            assertEquals(type, 1, Reported.await(type, e -> e.get("ts").getAsLong() >= since).size());
        }
    }
}
