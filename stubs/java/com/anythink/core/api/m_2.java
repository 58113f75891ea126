package com.anythink.core.api;

/**
 * Stand-in for the ad-mediation SDK's network log switch (obfuscated as m_2), which cannot be had
 * here. It only records the switch.
 */
public class m_2 {
    public static boolean networkLogDebug;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }
}
