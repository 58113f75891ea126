package com.galvarel.example;

/**
 * The example game's use of red envelopes and coins (RedEnvelopeTools).
 */
class CoinsDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
