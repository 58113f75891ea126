/*
 * Wires the game Activity to the bridge in onCreate. It installs a listener that appends every
 * bridge result to a shared static list and prints it. It then gives the bridge the splash
 * placement and starts the SDK with ids read from GalnovioConfig. The other demos read that list
 * through AdsDemo.heard to learn when a call has answered.
 */
package com.galvarel.example;

import android.os.Bundle;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.galvarel.common.GalvarelActivity;
import com.milefen.gaming.GalnovioConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's Activity: it extends the SDK's GalvarelActivity, listens to the bridge and
 * prints each callback it receives.
 */
public class ExampleGameActivity extends GalvarelActivity {
    /** Every callback the game received, as "ad code msg". */
    public static final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate registers this Activity with the bridge before the listener and ids are
        // set.
        super.onCreate(savedInstanceState);
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        // Set before initSDK so results the init itself reports are recorded too.
        bridge.setAndroidListener((ad, code, msg) -> {
            callbacks.add(ad + " " + code + " " + msg);
            System.out.println("[game] onCallbackAdToUnity(" + ad + ", " + code + ", " + msg + ")");
        });
        // Must happen in onCreate, before GalvarelActivity.onPostCreate reads the splash placement
        // to start the splash screen.
        bridge.setSplashPlacementId(GalnovioConfig.getIdFromConfig("mPlacementId_splash_all"));
        bridge.initSDK(this, GalnovioConfig.getIdFromConfig("mGameId_AppId"), GalnovioConfig.getIdFromConfig("mGameId_AppKey"));
    }
}
