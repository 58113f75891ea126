/*
 * Base splash adapter whose constructor ignores all four arguments and keeps no state, and whose
 * show and destory only write an info line under the "GalnovioSDK" tag; any real showing or
 * cleanup has to come from a subclass override.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.milefen.adsdk.GalnovioSplashAdListener;

/**
 * 开屏广告适配类
 */
public class GalnovioSplashAdapter {

    /**
     * Subclasses are built by reflection through this (Activity, ViewGroup, String,
     * GalnovioSplashAdListener) constructor, so it must stay public.
     */
    public GalnovioSplashAdapter(Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener listener) {
    }

    /**
     * Base behaviour: showing and destroying only log.
     */
    public void destory() {
        Log.i("GalnovioSDK", "destory: ");
    }

    public void show() {
        Log.i("GalnovioSDK", "show: ");
    }
}
