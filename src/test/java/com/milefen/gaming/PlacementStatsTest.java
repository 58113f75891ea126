/*
 * Feeds level and bonus events through GalnovioEvents and checks the counters PlacementStats keeps
 * by evaluating rule expressions with runExpression. The third argument of runExpression is the
 * result when an expression cannot be used. stage is a per-run number, so the level counters start
 * fresh for it. The second test reaches into PlacementStats' private preferences to turn the
 * stored day into a past one.
 */
package com.milefen.gaming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import testsupport.TestHost;

/**
 * The counters that game events keep in PlacementStats, as the red-envelope rule expression and
 * the interstitial cap read them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementStatsTest {
    private final int stage = (int) (System.nanoTime() % 1000000000L);
    private PlacementStats stats;

    @Before
    public void start() throws Exception {
        TestHost.start();
        stats = PlacementStats.getInstance(GameSDK.getMainContext());
    }

    @Test
    public void expressionSeesTheCountersTheEventsKeepAndFallsBackToItsDefault() {
        // Two starts of the same stage give stageCount 2. Two give-ups in a row give
        // serialGiveupCount at least 2, and earlier give-ups may add more, hence the >=.
        GalnovioEvents.onLevelStart(stage);
        GalnovioEvents.onLevelStart(stage);
        GalnovioEvents.giveUpBonus("stats");
        GalnovioEvents.giveUpBonus("stats");
        assertTrue(stats.runExpression(null, "stageNo == " + stage + " && stageCount == 2 && serialGiveupCount >= 2", false));
        assertFalse(stats.runExpression(null, "stageCount > 2", true));

        // A different stage moves stageNo and restarts stageCount at 1.
        GalnovioEvents.onLevelStart(stage + 1);
        assertTrue(stats.runExpression(null, "stageNo == " + (stage + 1) + " && stageCount == 1", false));

        // An empty or unfinished expression and an unknown counter all return the given default.
        // The numeric expression "stageCount + 1" yields false.
        assertTrue(stats.runExpression(null, "", true));
        assertTrue(stats.runExpression(null, "stageCount >", true));
        assertFalse(stats.runExpression(null, "stageCount + 1", false));
        assertTrue(stats.runExpression(null, "noSuchCounter > 1", true));
    }

    @Test
    public void perDayCountersStartAgainOnANewDay() throws Exception {
        GalnovioEvents.giveUpBonus("stats");
        assertTrue(stats.runExpression(null, "todayGiveupCount >= 1 && giveUpCount >= 1", false));

        // The day the per-day counters were last counted becomes a past one.
        Field prefs = PlacementStats.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(stats)).edit().putString("stats_day", "2000-01-01").commit();

        // The next read finds a past day and counts today's give-ups from 0 again, while the total
        // giveUpCount keeps its value.
        assertTrue(stats.runExpression(null, "todayGiveupCount == 0 && giveUpCount >= 1", false));
        GalnovioEvents.giveUpBonus("stats");
        assertTrue(stats.runExpression(null, "todayGiveupCount == 1", false));
    }
}
