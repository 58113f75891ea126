package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDT user-action SDK's entry point, which cannot be had here. It keeps the
 * action set id and secret key init was given and records each logged action in calls, so a run
 * or a test can show it.
 */
public class GDTAction {
    public static final List<String> calls = new ArrayList<>();
    public static String actionSetId;
    public static String secretKey;

    public static void init(Context appContext, String userActionSetId, String appSecretKey,
                            ChannelType type, String channel) {
        actionSetId = userActionSetId;
        secretKey = appSecretKey;
        calls.add("init:" + userActionSetId);
    }

    public static void logAction(String actionType) {
        calls.add(actionType);
    }
}
