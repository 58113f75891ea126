/*
 * Declares the splash callbacks; onAdTick receives a long, onAdShow an info map, and failure a
 * GalnovioAdError.
 */
package com.milefen.adsdk;

import java.util.Map;

/**
 * Splash callbacks from the splash adapter to the splash and launch activities.
 */
public interface GalnovioSplashAdListener {
    void onAdClick();

    void onAdDismiss();

    void onAdLoaded();

    void onAdShow(Map info);

    void onAdTick(long l);

    void onNoAdError(GalnovioAdError adError);
}
