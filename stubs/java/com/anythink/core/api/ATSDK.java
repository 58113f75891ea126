package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad-mediation SDK's entry point, which cannot be had here. init and setChannel
 * only record what they were given. It also holds the settings of the stand-in ads (d1, i1, k1):
 * whether a load or show fails, and the eCPM of each placement (1.0 when not set), which a run or
 * a test may change.
 */
public class ATSDK {
    public static Context context;
    public static String appId;
    public static String appKey;
    public static String channel;

    public static boolean failLoad;
    public static boolean failShow;
    public static final Map<String, Double> ecpms = new HashMap<>();

    public static void init(Context appContext, String id, String key) {
        context = appContext;
        appId = id;
        appKey = key;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
