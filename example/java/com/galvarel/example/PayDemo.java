package com.galvarel.example;

/**
 * The example game's use of products, WeChat pay, order checks and the H5 order (PayTools, the bridge).
 */
class PayDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
