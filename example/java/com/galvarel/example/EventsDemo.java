package com.galvarel.example;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.gaming.GalnovioEvents;
import com.qq.gdt.action.GDTAction;
import com.umeng.analytics.game.UMGameAgent;

/**
 * The example game's use of game events, level events and cloud config reads (GalnovioEvents, GalnovioConfig, the bridge's event calls).
 */
class EventsDemo {

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.onEnterLaunchLoading();
        bridge.onEnterGame();
        GalnovioEvents.onResume();
        bridge.event("yl_demo_open_shop");
        bridge.eventMap("yl_demo_buy", "{\"item\": \"sword\", \"coins\": 30}");
        // A step is sent once; a step not written "N_desc" is refused.
        bridge.onUserGuideStep("1_open_map");
        bridge.onUserGuideStep("1_open_map");
        bridge.onUserGuideStep("open_map");
        bridge.startLevel("1");
        bridge.finishLevel("1");
        bridge.startLevel("2");
        bridge.failLevel("2");
        bridge.setUserLevel(3);
        System.out.println("[game] current level: " + GalnovioEvents.getCurrentGameLevel() + ", max level: " + GalnovioEvents.getMaxGameLevel());
        System.out.println("[game] cloud config yl_user_event_duration: " + bridge.getCloudConfig("yl_user_event_duration", "none")
                + ", yl_demo.missing: " + bridge.getCloudConfig("yl_demo.missing", "default"));
        System.out.println("[game] A/B test: " + bridge.getAbTest() + ", device id: " + bridge.getDeviceId());
        System.out.println("[game] can show interstitial: " + bridge.canShowInterstitial());
        System.out.println("[game] user details: " + GalnovioEvents.getUserDetails());
        System.out.println("[umeng game agent stand-in] " + UMGameAgent.calls);
        System.out.println("[gdt stand-in] " + GDTAction.calls);
    }
}
