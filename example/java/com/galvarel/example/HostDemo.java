package com.galvarel.example;

/**
 * The example game's use of the game Activity's jobs: products after login, the feedback page and the game-centre calls.
 */
class HostDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
