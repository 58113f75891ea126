package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's game analytics module, which no registry serves. Each level call goes to
 * the real Umeng common SDK as an event and is recorded in calls, so a run can show it.
 */
public class UMGameAgent {
    public static final List<String> calls = new ArrayList<>();
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    private static void record(String event, String level) {
        calls.add(event + ":" + level);
        if (context != null) {
            MobclickAgent.onEvent(context, event, level);
        }
    }

    public static void startLevel(String level) {
        record("level_start", level);
    }

    public static void finishLevel(String level) {
        record("level_finish", level);
    }

    public static void failLevel(String level) {
        record("level_fail", level);
    }

    public static void setPlayerLevel(int level) {
        record("player_level", String.valueOf(level));
    }
}
