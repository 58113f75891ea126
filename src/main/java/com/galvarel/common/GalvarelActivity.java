/*
 * Base Activity that ties a game's screen to the bridge. onCreate stores the Activity on the
 * bridge, and onPostCreate, which runs after the subclass's onCreate, uses what the subclass gave
 * the bridge. Login state is held in static fields shared by every setLoginListener call, so
 * concurrent callers share one Toolbox login. goFeedbackActivity starts the feedback screen from
 * the bridge's current Activity on the main thread.
 */
package com.galvarel.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.ui.GalnovioSplashActivity;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The Activity a game's Activity extends. It registers itself with the bridge and, once the game's
 * onCreate has set the bridge up, runs the IAP test-mode check, starts the splash screen unless it
 * is closed, and asks for the missed-order check that runs after the products have loaded.
 */
public class GalvarelActivity extends Activity {
    /**
     * Shared static logger for the login and splash messages.
     */
    private static Logger logger = new Logger("GalnovioSDK");

    /**
     * The listener of the latest setLoginListener call; a running login reports to it.
     */
    private static LoginListener loginListener;
    /**
     * True from the start of a Toolbox login until either callback clears it, so a second login
     * cannot start meanwhile.
     */
    private static boolean loginRunning;
    /**
     * Holds the last login result; nothing here clears it once true, so every later call answers
     * at once.
     */
    private static boolean loggedIn;

    public interface LoginListener {
        void loginFailure();

        void loginSuccess();
    }

    /**
     * A finished successful login answers at once. Otherwise a login is started through Toolbox
     * (unless one is running), and its outcome goes to the listener set last.
     */
    public static void setLoginListener(LoginListener listener) {
        // Stored before any check, so the newest listener always gets the outcome. Example: A
        // starts a login and B is set while it runs; B hears the result and A hears nothing.
        loginListener = listener;
        if (loggedIn) {
            // Answers synchronously on the caller's thread without calling Toolbox.
            listener.loginSuccess();
            return;
        }
        if (loginRunning) {
            return;
        }
        loginRunning = true;
        Toolbox.getInstance(GameSDK.getMainContext()).login(new Toolbox.LoginListener() {
            @Override
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig redEnvelopeConfig) {
                // Cleared before notifying, so a listener that calls setLoginListener again from
                // its callback starts a new login instead of being ignored.
                loginRunning = false;
                // A success callback with isLoggedIn false leaves loggedIn false, so the next call
                // starts a fresh login.
                loggedIn = isLoggedIn;
                if (isLoggedIn) {
                    // Uses the static field, not the listener passed in, so the outcome reaches
                    // whoever called last.
                    loginListener.loginSuccess();
                } else {
                    loginListener.loginFailure();
                }
            }

            @Override
            public void onFailure(GalnovioException e) {
                logger.infoLog("login failure: " + e);
                // Cleared before notifying, for the same retry reason as on success; loggedIn is
                // left as it was.
                loginRunning = false;
                loginListener.loginFailure();
            }
        });
    }

    /**
     * Opens the feedback page with the params the bridge gathered. Like showPolicyPage, the start
     * is posted to the main looper.
     */
    public static void goFeedbackActivity(Map params) {
        // Resolves the Activity from the bridge's ctx field at call time.
        final Activity activity = GalnovioGamingSDKBridge.getInstance().findActivity(GalnovioGamingSDKBridge.getInstance().ctx);
        final Intent intent = new Intent(activity, GalvarelFeedbackActivity.class);
        // Copies params into a new HashMap, a Serializable type the extra can hold, so later
        // changes to the caller's map do not reach the intent.
        intent.putExtra(GalvarelFeedbackActivity.EXTRA_PARAMS, new HashMap(params));
        // Posting lets callers on any thread use this; the start happens on the main looper's next
        // pass.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so the bridge points at this Activity before the game's own onCreate
        // body runs.
        GalnovioGamingSDKBridge.getInstance().activity = this;
    }

    /**
     * Runs after the game's onCreate, so the bridge already has its context and splash placement.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        // Runs before the splash decision, on every creation of this Activity.
        bridge.updateIapTestMode();
        if (!GameSDK.isCloseSplashAd()) {
            // The listener only logs; it is set before startActivity so the splash screen has it
            // when it starts.
            GalnovioSplashActivity.setListener(new GalnovioSplashActivity.SplashActivityListener() {
                @Override
                public void onActivityDismiss() {
                    logger.infoLog("splash dismiss");
                }

                @Override
                public void onActivityNoAdError(GalnovioAdError adError) {
                    logger.infoLog("splash no ad: " + adError);
                }

                @Override
                public void onActivityShowAd() {
                    logger.infoLog("splash show");
                }
            });
            Intent intent = new Intent(this, GalnovioSplashActivity.class);
            // The placement the game passed to setSplashPlacementId in its own onCreate.
            intent.putExtra("splash_placement_id", bridge.getSplashPlacementId());
            startActivity(intent);
        }
        // checkOrder runs once the products have loaded (see getProducts).
        bridge.pendingOrderCheck = true;
    }
}
