/*
 * Starts the SDK from Application.onCreate after installing a server-time printer, and sets the
 * static sdkReady flag in the init-done callback; ExampleRun polls that flag before it builds the
 * Activity.
 */
package com.galvarel.example;

import android.app.Application;

import com.milefen.gaming.GameSDK;

/**
 * The example game's Application: it starts the SDK first thing, as the SDK asks.
 */
public class ExampleApplication extends Application {
    /** Set when the SDK reports its start finished. */
    public static volatile boolean sdkReady;

    @Override
    public void onCreate() {
        super.onCreate();
        GameSDK.setTimestampListerner(serverTime -> System.out.println("[game] server time: " + serverTime));
        GameSDK.initialize(this, () -> {
            // Written from the init callback and read by ExampleRun's polling loop, hence
            // volatile.
            sdkReady = true;
            System.out.println("[game] SDK initialized: " + GameSDK.isInitialized());
        });
    }
}
