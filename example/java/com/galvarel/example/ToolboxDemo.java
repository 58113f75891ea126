package com.galvarel.example;

/**
 * The example game's use of SDK login, profile, cloud save, invitations, share image, turntable and update (Toolbox, TurntableTools, UpdateManager).
 */
class ToolboxDemo {

    static void run(ExampleGameActivity activity) throws Exception {
    }
}
