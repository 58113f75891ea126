/*
 * Stores every counter as a long in one preferences file, read and written through the
 * synchronized get, put and add, each of which runs checkDay first so per-day keys are gone before
 * any access on a new day. Global, per-placement and per-day counters share that file and differ
 * only by the marks that place and the DAY prefix add to the key. runExpression takes a snapshot
 * of all of them, strips the marks and evaluates a rule over them with a strict JEXL engine.
 */
package com.milefen.gaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.milefen.gaming.utils.Logger;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import app.analytics.LocalConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters behind the red-envelope and interstitial rules, persisted in the "gamesdk.stats"
 * preferences file. Keys starting with "day." are per-day: the first access on a new local day
 * clears them. A key ending in "@" + placement belongs to that placement. runExpression sees every
 * counter under its name without these marks, the placement's own ones for the placement given.
 */
public class PlacementStats {
    private static Logger logger = new Logger(PlacementStats.class.getSimpleName());

    private static final String DAY = "day.";
    /**
     * Holds the date of the last reset as a String; it doesn't start with DAY, so the reset never
     * removes it, and runExpression skips it because it isn't a Long.
     */
    private static final String DAY_STAMP = "stats_day";
    /**
     * Seeded as 0 in every expression, so a rule may name a counter that has never been written
     * without the strict engine failing on an undefined variable.
     */
    private static final String[] NAMES = {"reShownCount", "giveUpCount", "todayGiveupCount",
            "serialOpenCount", "serialGiveupCount", "giveupCount", "triggerCount", "openCount",
            "stageNo", "globalStageCount", "stageCount", "placeTotalCount", "todayCount",
            "placeTodayCount", "globalTotalCount", "interTriggerCount", "interSerialTriggerCount",
            "interShowTime"};

    /**
     * Strict and not silent: undefined names and bad operations throw, and runExpression turns
     * those throws into def.
     */
    private static final JexlEngine jexl = new JexlBuilder().strict(true).silent(false).create();

    private static PlacementStats instance = null;

    private final SharedPreferences prefs;

    private PlacementStats(Context context) {
        prefs = context.getSharedPreferences("gamesdk.stats", Context.MODE_PRIVATE);
    }

    public static synchronized PlacementStats getInstance(Context context) {
        if (instance == null) {
            instance = new PlacementStats(context);
        }
        return instance;
    }

    private void checkDay() {
        // The per-day counters reset when the SDK's local date changes.
        String today = LocalConfigManager.getInstance().getToday();
        // A missing stamp on first run also differs from today, so the first access clears any
        // leftover day keys and writes the stamp.
        if (!today.equals(prefs.getString(DAY_STAMP, null))) {
            SharedPreferences.Editor editor = prefs.edit();
            // All removals and the new stamp go out together in the single apply below.
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith(DAY)) {
                    editor.remove(key);
                }
            }
            editor.putString(DAY_STAMP, today).apply();
        }
    }

    private synchronized long get(String key) {
        checkDay();
        return prefs.getLong(key, 0);
    }

    private synchronized void put(String key, long value) {
        checkDay();
        prefs.edit().putLong(key, value).apply();
    }

    private synchronized void add(String key) {
        // add is synchronized too, so the lock is held across the read and the write and two
        // callers can't both store the same old value plus one.
        put(key, get(key) + 1);
    }

    /** true resets the counter, false adds one. */
    private void update(String key, boolean reset) {
        if (reset) {
            put(key, 0);
        } else {
            add(key);
        }
    }

    private static String place(String key, String placement) {
        // Example: place("interTriggerCount", "p1") gives "interTriggerCount@p1"; a null placement
        // would give a key ending in "@null", which is why the interstitial methods test for null
        // first.
        return key + "@" + placement;
    }

    public void incrementReShownCount() {
        add("reShownCount");
    }

    public void incrementGiveUpCount() {
        add("giveUpCount");
    }

    public void incrementTodayGiveupCount() {
        add(DAY + "todayGiveupCount");
    }

    public void updateSerialOpenCount(boolean reset) {
        update("serialOpenCount", reset);
    }

    public void updateSerialGiveupCount(boolean reset) {
        update("serialGiveupCount", reset);
    }

    public void updateGiveupCount(boolean reset) {
        update("giveupCount", reset);
    }

    public void updateTriggerCount(boolean reset) {
        update("triggerCount", reset);
    }

    public void updateOpenCount(boolean reset) {
        update("openCount", reset);
    }

    /** A stage number other than the current one starts its stage count anew. */
    public synchronized void setStageNo(int stageNo) {
        // Synchronized so the compare, reset and store happen together. Example: stored stageNo 3,
        // a call with 4 sets stageCount to 0 and then stageNo to 4; a second call with 4 leaves
        // stageCount alone.
        if (get("stageNo") != stageNo) {
            put("stageCount", 0);
        }
        put("stageNo", stageNo);
    }

    public void incrementGlobalStageCount() {
        add("globalStageCount");
    }

    /** Starts of the current stage. */
    public void incrementStageCount() {
        add("stageCount");
    }

    public void incrementPlaceTotalCount(String placement) {
        add(place("placeTotalCount", placement));
    }

    public void incrementTodayCount() {
        add(DAY + "todayCount");
    }

    public void incrementPlaceTodayCount(String placement) {
        // The DAY prefix goes outside the placement mark, giving "day.placeTodayCount@p1", so
        // checkDay clears it and runExpression strips both marks.
        add(DAY + place("placeTodayCount", placement));
    }

    /** The server's total of red envelopes. */
    public void setGlobalTotalCount(long count) {
        put("globalTotalCount", count);
    }

    /** Counted globally and, when a placement is given, for that placement. */
    public void incrementInterstitialTrigger(String placement) {
        add("interTriggerCount");
        if (placement != null) {
            add(place("interTriggerCount", placement));
        }
    }

    public void recordInterstitialTime(String placement) {
        long now = System.currentTimeMillis();
        // Written with put, not add: the stored value is a wall-clock time that
        // ShowFrequencyLimiter compares with the current time.
        put("interShowTime", now);
        if (placement != null) {
            put(place("interShowTime", placement), now);
        }
    }

    /** Triggers since the last allowed show: an allowed show resets them, a refused one adds one. */
    public void updateInterstitialTrigger(boolean canShow, String placement) {
        // canShow is passed as the reset flag. Example: refused, refused, allowed leaves the run
        // at 1, then 2, then 0.
        update("interSerialTriggerCount", canShow);
        if (placement != null) {
            update(place("interSerialTriggerCount", placement), canShow);
        }
    }

    /** Last allowed interstitial show in milliseconds, for the placement or, given null, for all; 0 when none. */
    public long getInterstitialTime(String placement) {
        return get(placement == null ? "interShowTime" : place("interShowTime", placement));
    }

    /**
     * Evaluates a JEXL expression, for example "todayCount < 5 && serialGiveupCount >= 2", over
     * the counters, each by its name (0 when not yet counted) and placement by its name. An empty
     * expression, one that fails, or one whose value is not a boolean gives def.
     */
    public boolean runExpression(String placement, String expr, boolean def) {
        if (TextUtils.isEmpty(expr)) {
            return def;
        }
        MapContext vars = new MapContext();
        for (String name : NAMES) {
            vars.set(name, 0L);
        }
        vars.set("placement", placement);
        Map<String, ?> all;
        Map<String, Object> own = new HashMap<>();
        // Only the day check and the snapshot need the lock; the expression is evaluated outside
        // it.
        synchronized (this) {
            checkDay();
            all = prefs.getAll();
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // Skips the String day stamp and any other non-Long value, so only counters become
            // variables.
            if (!(entry.getValue() instanceof Long)) {
                continue;
            }
            // The day mark goes first, so "day.todayCount" becomes todayCount and
            // "day.placeTodayCount@p1" still has its placement mark to test.
            if (key.startsWith(DAY)) {
                key = key.substring(DAY.length());
            }
            int at = key.indexOf('@');
            // Placement counters never become globals: another placement's are dropped, and with a
            // null placement equals never matches, so all are dropped. Example:
            // "interTriggerCount@p1" = 4 under placement "p1" goes into own as interTriggerCount
            // and then hides the global value.
            if (at >= 0) {
                if (key.substring(at + 1).equals(placement)) {
                    own.put(key.substring(0, at), entry.getValue());
                }
                continue;
            }
            vars.set(key, entry.getValue());
        }
        // The placement's own counters take the place of the global ones of the same name.
        own.forEach(vars::set);
        try {
            Object result = jexl.createExpression(expr).evaluate(vars);
            // A non-boolean result, such as the number from "todayCount + 1", falls through to the
            // warning and def.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
            logger.warnLog("runExpression: not a boolean: " + expr + " = " + result);
        } catch (Exception e) {
            logger.errorLog("runExpression: " + expr, e);
        }
        return def;
    }
}
