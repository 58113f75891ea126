/*
 * Declares the callbacks a rewarded video reports through; load failure and play failure are
 * separate methods taking a GalnovioAdError, and a map arrives only with the reward and play
 * start.
 */
package com.milefen.adsdk;

import java.util.Map;

/**
 * Rewarded video callbacks, from the mediation adapters up through GalnovioRewardAd and
 * GalnovioRewardAdManager to the bridge. onReward and onRewardedVideoAdPlayStart carry the ad's
 * extras.
 */
public interface GalnovioRewardAdListener {
    void onReward(Map map);

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailed(GalnovioAdError errorMsg);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdPlayEnd();

    void onRewardedVideoAdPlayFailed(GalnovioAdError errorMsg);

    void onRewardedVideoAdPlayStart(Map map);
}
