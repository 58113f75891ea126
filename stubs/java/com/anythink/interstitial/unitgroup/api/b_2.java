package com.anythink.interstitial.unitgroup.api;

/**
 * Stand-in for the ad-mediation SDK's impression listener of a custom interstitial adapter
 * (obfuscated as b_2), which cannot be had here: a(code, message) reports a video error.
 */
public interface b_2 {
    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdShow();

    void a(String code, String message);
}
