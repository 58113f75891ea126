/*
 * Defines the reward-video adapter base type created by GalnovioAdapterManager from a class name.
 * Every method here is a default: the queries return null or false, load, show and debug only log,
 * and release and setAdListener do nothing, so a plain instance never reports a ready ad.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milefen.adsdk.GalnovioRewardAdListener;

import java.util.Map;

/**
 * 激励视频广告适配类
 */
public class GalnovioRewardAdAdapter {
    public Context context;

    public String mPlacementId;

    /**
     * Leaves context and mPlacementId null; only the two-argument constructor sets them.
     */
    public GalnovioRewardAdAdapter() {
    }

    /**
     * Reflection in GalnovioAdapterManager calls this (Context, String) constructor, so subclasses
     * must keep a public one with that signature.
     */
    public GalnovioRewardAdAdapter(Context context, String rewardId) {
        this.context = context;
        this.mPlacementId = rewardId;
    }

    public Map getAdInfo() {
        return null;
    }

    public void loadRewardAd() {
        Log.i("GalnovioSDK", "loadRewardAd: ");
    }

    public boolean mustAllowPermission() {
        return false;
    }

    public void releaseAssets() {
    }

    public boolean rewardAdIsReady() {
        return false;
    }

    public void setAdListener(GalnovioRewardAdListener rewardAdListener) {
    }

    public void setNetworkLogDebug(boolean isDebug) {
        Log.i("GalnovioSDK", "setNetworkLogDebug: " + isDebug);
    }

    public void showRewardAd(Activity activity) {
        Log.i("GalnovioSDK", "showRewardAd: ");
    }
}
