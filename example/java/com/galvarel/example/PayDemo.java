/*
 * Runs the payment calls in order, waiting on the callback list after each bridge call and on a
 * local flag for the PayTools H5 order.
 */
package com.galvarel.example;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.gaming.toolbox.payment.PayTools;

/**
 * The example game's use of products, WeChat pay, order checks and the H5 order (PayTools, the bridge).
 */
class PayDemo {

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();

        // The product list (after login), then the missed-order check it is followed by.
        bridge.getProducts();
        // Only the group and a space are given, so any code of group 2002 ends this wait.
        AdsDemo.heard("2002 ");

        // A WeChat pay attempt: the order is made on the server; no WeChat app is installed here.
        bridge.payNow(1, "level-3");
        // The 2001 callback left last here also keeps the later 2002 wait from passing on the
        // product list's old callback.
        AdsDemo.heard("2001 ");

        bridge.checkOrder();
        AdsDemo.heard("2002 ");

        // One-element array so the anonymous listener can write it; both outcomes set it, so the
        // wait ends on failure as well as success.
        boolean[] ordered = {false};
        PayTools.getInstance(activity).payNow(2, PayTools.PaymentChannel.PAYMENT_CHANNEL_WECHAT, new PayTools.OrderListener() {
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
        // Up to 15 s; the run continues either way.
        ExampleRun.await(() -> ordered[0], 15000);
    }
}
