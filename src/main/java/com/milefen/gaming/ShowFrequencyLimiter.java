/*
 * Holds no state: each call reads the interval from GalnovioConfig and the last show from
 * PlacementStats, so a changed config value applies at the next check.
 */
package com.milefen.gaming;

/**
 * Decides whether an interstitial may show now, from the last allowed show that PlacementStats
 * records. The cloud config "yl_inter_interval" is the least number of seconds between two shows,
 * and "yl_inter_place_interval" the same for one placement. Both default to 0, which allows every
 * show.
 */
public class ShowFrequencyLimiter {

    public boolean canShow() {
        return intervalPassed(null, GalnovioConfig.getInt("yl_inter_interval", 0));
    }

    /** A null placement is checked against the global interval alone. */
    public boolean canShowPlacement(String placementId) {
        if (!canShow()) {
            return false;
        }
        // The global check runs first, so a placement can show only when both intervals have
        // passed.
        return placementId == null
                || intervalPassed(placementId, GalnovioConfig.getInt("yl_inter_place_interval", 0));
    }

    private boolean intervalPassed(String placementId, int intervalSeconds) {
        if (intervalSeconds <= 0) {
            return true;
        }
        long last = PlacementStats.getInstance(GameSDK.getMainContext()).getInterstitialTime(placementId);
        // A placement never shown reads 0, so it passes. Example: interval 30 and a last show 20
        // seconds ago give 20000 >= 30000, which is false.
        return System.currentTimeMillis() - last >= intervalSeconds * 1000L;
    }
}
