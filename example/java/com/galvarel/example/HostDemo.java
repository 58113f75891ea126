package com.galvarel.example;

import android.app.Activity;
import android.widget.EditText;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelFeedbackActivity;
import com.milefen.adsdk.R;
import com.milefen.gaming.GameSDK;

import org.robolectric.Robolectric;

import guide.GuideTracker;

/**
 * The example game's use of the game Activity's jobs: products after login, the feedback page and the game-centre calls.
 */
class HostDemo {

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        System.out.println("[game] IAP test mode (set by the Activity at its creation): " + GameSDK.isTestIap());

        // Answered once the Activity's login has finished; the deferred missed-order check follows.
        bridge.getProducts();
        ExampleRun.await(() -> ExampleGameActivity.callbacks.stream().anyMatch(c -> c.startsWith("2003 ")), 10000);
        ExampleRun.await(() -> ExampleGameActivity.callbacks.stream().anyMatch(c -> c.startsWith("2002 ")), 5000);

        bridge.goFeedbackActivity("{\"level\":\"7\",\"role\":\"knight\"}");
        ExampleRun.await(() -> false, 0);
        Activity feedback = Robolectric.buildActivity(GalvarelFeedbackActivity.class,
                AdsDemo.started(activity, GalvarelFeedbackActivity.class)).setup().get();
        System.out.println("[game] feedback page open: " + !feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.et_feedback_txt)).setText("The boss of level 7 is too hard");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        System.out.println("[game] feedback sent, page closed: " + feedback.isFinishing());

        bridge.enterHomeScene();
        bridge.exitHomeScene();
        bridge.goGameCenter();
        bridge.requstAuth();
        bridge.exitGame();
        System.out.println("[game] game-centre calls that reached the channel component: " + GuideTracker.calls);
    }
}
