package com.galvarel.example;

/**
 * The example game's use of ads through the bridge: rewarded video, interstitial, image interstitial, splash, policy page, native view.
 */
class AdsDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
