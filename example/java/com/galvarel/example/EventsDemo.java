package com.galvarel.example;

/**
 * The example game's use of game events, level events and cloud config reads (GalnovioEvents, GalnovioConfig, the bridge's event calls).
 */
class EventsDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
