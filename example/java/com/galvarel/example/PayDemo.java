package com.galvarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.payment.PayTools;

import org.robolectric.shadows.ShadowDialog;

/**
 * The example game's use of products, WeChat pay, order checks and the H5 order (PayTools, the bridge).
 */
class PayDemo {

    /** Waits until the game has received a callback for this job after index from. */
    static void awaitCallback(int ad, int from) {
        ExampleRun.await(() -> ExampleGameActivity.callbacks.subList(from, ExampleGameActivity.callbacks.size())
                .stream().anyMatch(c -> c.startsWith(ad + " ")), 15000);
    }

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        PayTools pay = PayTools.getInstance(activity);

        // The product list (after login), then the missed-order check it is followed by.
        int from = ExampleGameActivity.callbacks.size();
        bridge.getProducts();
        awaitCallback(2003, from);
        awaitCallback(2002, from);
        bridge.showIapProduct("1");

        // A WeChat pay attempt: the order is made on the server; no WeChat app is installed here.
        from = ExampleGameActivity.callbacks.size();
        bridge.payNow(1, "level-3");
        awaitCallback(2001, from);
        System.out.println("[game] WeChat installed: " + pay.getWxApi().isWXAppInstalled());

        from = ExampleGameActivity.callbacks.size();
        bridge.checkOrder();
        awaitCallback(2002, from);

        // An H5 order, then the poll of its state until the timeout (the server answers it unpaid).
        boolean[] ordered = {false};
        boolean[] done = {false};
        pay.payNow(2, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, new PayTools.OrderListener() {
            @Override
            public void onOrderSuccess() {
                System.out.println("[game] H5 order opened");
                ordered[0] = true;
            }

            @Override
            public void onOrderFailure(String message) {
                System.out.println("[game] H5 order: " + message);
                ordered[0] = true;
            }
        });
        ExampleRun.await(() -> ordered[0], 15000);
        pay.setOrderTimeOut(2);
        pay.payComplete(new PayTools.OnPayListener() {
            @Override
            public void onPaySuccess(PayTools.OrderStatus status, String orderNo, Integer amount) {
                System.out.println("[game] H5 pay: " + status + " " + orderNo + " " + amount);
                done[0] = true;
            }

            @Override
            public void onPayFailure(PayTools.OrderStatus status, String message) {
                System.out.println("[game] H5 pay: " + status + " " + message);
                done[0] = true;
            }
        });
        ExampleRun.await(() -> done[0], 15000);

        // IAP test mode: the test dialog opens on the game's Activity and answers instead of WeChat.
        GameSDK.setTestIap(true);
        from = ExampleGameActivity.callbacks.size();
        android.app.Dialog shownBefore = ShadowDialog.getLatestDialog();
        bridge.payNow(2, "");
        ExampleRun.await(() -> ShadowDialog.getLatestDialog() != shownBefore && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        System.out.println("[game] test-mode dialog on " + owner.getClass().getSimpleName() + ": "
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " / "
                + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + " / "
                + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitCallback(2001, from);
        bridge.sendIapReward("pay");
        GameSDK.setTestIap(false);
    }
}
