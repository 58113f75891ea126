/*
 * Callback interface with one method per ad event, grouped into interstitial video, image
 * interstitial and rewarded video; failures carry a GalnovioAdError. Callers get typed arguments
 * instead of AndroidListener's numeric group and code. The rewarded group also reports the reward
 * outcome on close and the rebate on play start, scaled so that a rebate of 0.0125 arrives as
 * 12500.
 */
package com.galvarel.common;

import com.milefen.adsdk.GalnovioAdError;

/**
 * Optional second listener a game may set on the bridge, with one method per ad event instead of
 * the codes of AndroidListener.
 */
public interface GalnovioAdListener {
    void onInterstitialAdClicked();

    void onInterstitialAdClose();

    void onInterstitialAdLoadFail(GalnovioAdError adError);

    void onInterstitialAdLoaded();

    void onInterstitialAdShow();

    void onInterstitialAdVideoError(GalnovioAdError adError);

    void onImageInterstitialAdClicked();

    void onImageInterstitialAdClose();

    void onImageInterstitialAdLoadFail(GalnovioAdError adError);

    void onImageInterstitialAdLoaded();

    void onImageInterstitialAdShow();

    void onImageInterstitialAdVideoError(GalnovioAdError adError);

    /**
     * rewarded is true when the reward was granted before the close.
     */
    void onRewardedVideoAdClosed(boolean rewarded);

    void onRewardedVideoAdFailed(GalnovioAdError adError);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdPlayFailed(GalnovioAdError adError);

    /**
     * rebate is the u_re rebate of this impression scaled by 1,000,000.
     */
    void onRewardedVideoAdPlayStart(int rebate);
}
