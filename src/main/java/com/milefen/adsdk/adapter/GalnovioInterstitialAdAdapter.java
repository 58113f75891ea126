/*
 * Defines the interstitial adapter base type that GalnovioAdapterManager instantiates reflectively
 * by class name. Its methods only log or return null or false, so a plain instance reports not
 * ready and shows nothing.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milefen.adsdk.GalnovioInterstitialAdListener;

import java.util.Map;

/**
 * 插屏广告适配类
 */
public class GalnovioInterstitialAdAdapter {

    public Context mContext;
    public String mPlacementId;

    public GalnovioInterstitialAdAdapter() { }

    /**
     * GalnovioAdapterManager looks up this (Context, String) signature reflectively, so a subclass
     * must keep a public constructor of the same shape.
     */
    public GalnovioInterstitialAdAdapter(Context mContext, String placementId) {
        this.mContext = mContext;
        this.mPlacementId = placementId;
    }

    public Map getAdInfo() {
        return null;
    }

    public boolean interstitialIsReady() {
        Log.i("GalnovioSDK", "interstitialIsReady: ");
        return false;
    }

    public void loadInterstitialAd() {
        Log.i("GalnovioSDK", "loadInterstitialAd: ");
    }

    public void setAdListener(GalnovioInterstitialAdListener interstitialAdListener) {
        Log.i("GalnovioSDK", "setAdListener: ");
    }

    public void showInterstitialAd(Activity activity) {
        Log.i("GalnovioSDK", "showInterstitialAd: ");
    }
}
