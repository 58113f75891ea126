/*
 * Declares the callbacks an interstitial ad reports through; load failure and video failure are
 * separate methods, each given a GalnovioAdError, and only the show callback receives a map.
 */
package com.milefen.adsdk;

import java.util.Map;

/**
 * Interstitial callbacks, from the mediation adapters up through GalnovioBaseInterstitialAd to the
 * bridge and GalnovioRewardAdManager. onInterstitialAdShow carries the ad's extras (ecpm, revenue).
 */
public interface GalnovioInterstitialAdListener {
    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdLoadFail(GalnovioAdError errorMsg);

    void onInterstitialAdLoaded();

    void onInterstitialAdShow(Map map);

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(GalnovioAdError errorMsg);

    void onInterstitialAdVideoStart();
}
