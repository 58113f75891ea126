package com.milefen.adsdk;

import android.content.Context;

import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

/**
 * Image interstitial. Its click event name differs from GalnovioInterstitialAd's, and impressions
 * report only the scene.
 */
public class GalnovioInterstitialImageAd extends GalnovioBaseInterstitialAd {

    public GalnovioInterstitialImageAd(Context context, String adId) {
        super(context,adId);
    }

    @Override
    protected String getClickEventName(){
        return "onInterstitialImageAdClicked";
    }

    @Override
    protected void reportImpression(String scene, Map params) {
        // The params map is not passed on.
        GalnovioEvents.onInterstitialImageAdImpression(scene);
    }
}
