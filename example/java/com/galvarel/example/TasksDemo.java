package com.galvarel.example;

/**
 * The example game's use of ranking, achievements, missions and sign-in.
 */
class TasksDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
