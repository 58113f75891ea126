/*
 * Single-method callback that carries every bridge result to the game as an int group, an int code
 * and a message string.
 */
package com.galvarel.common;

/**
 * Set by the game on the bridge. Every bridge result arrives here as (ad, code, msg); see
 * GalnovioGamingSDKBridge for the groups and codes.
 */
public interface AndroidListener {
    void onCallbackAdToUnity(int ad, int code, String msg);
}
