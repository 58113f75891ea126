/*
 * Fires the bridge's lifecycle, event and level calls in a plain sequence with no waits, then
 * prints two cloud config reads.
 */
package com.galvarel.example;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.gaming.GalnovioEvents;

/**
 * The example game's use of game events, level events and cloud config reads (GalnovioEvents, the bridge's event calls).
 */
class EventsDemo {

    static void run(ExampleGameActivity activity) throws Exception {
        GalnovioGamingSDKBridge bridge = GalnovioGamingSDKBridge.getInstance();
        bridge.onEnterLaunchLoading();
        bridge.onEnterGame();
        GalnovioEvents.onResume();
        bridge.event("yl_demo_open_shop");
        // The event's parameter map is passed as a JSON object string, not a Map.
        bridge.eventMap("yl_demo_buy", "{\"item\": \"sword\", \"coins\": 30}");
        bridge.onUserGuideStep("1_open_map");
        // Level 1 is started then finished and level 2 started then failed, so both outcomes are
        // reported.
        bridge.startLevel("1");
        bridge.finishLevel("1");
        bridge.startLevel("2");
        bridge.failLevel("2");
        bridge.setUserLevel(3);
        // Each read passes its own fallback, "none" and "default" here, which is what the print
        // shows when the bridge returns it.
        System.out.println("[game] cloud config yl_user_event_duration: " + bridge.getCloudConfig("yl_user_event_duration", "none")
                + ", yl_demo.missing: " + bridge.getCloudConfig("yl_demo.missing", "default"));
    }
}
