package com.milefen.adsdk;

import android.content.Context;

import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

/**
 * Non-rewarded interstitial. Clicks are reported through the GalnovioEvents method of the same name,
 * and impressions include the show params.
 */
public class GalnovioInterstitialAd extends GalnovioBaseInterstitialAd {

    public GalnovioInterstitialAd(Context context, String adId) {
        super(context,adId);
    }

    @Override
    protected String getClickEventName(){
        return "onInterstitialAdClicked";
    }

    @Override
    protected void reportImpression(String scene, Map params) {
        GalnovioEvents.onInterstitialAdImpression(scene,params);
    }


}
