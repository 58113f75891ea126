package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.f_2;

import java.util.Map;

/**
 * Stand-in for the ad-mediation SDK's base of a custom rewarded video network adapter (obfuscated
 * as a_2), which cannot be had here. The mediation SDK creates the adapter by class name, sets
 * mLoadListener before loadCustomNetworkAd and mImpressionListener before show; here a run or a
 * test plays that part, so the listeners are public.
 */
public abstract class a_2 {
    public f_2 mLoadListener;
    public b_2 mImpressionListener;

    public abstract String getNetworkName();

    public abstract String getNetworkSDKVersion();

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract boolean isAdReady();

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras);

    public abstract void show(Activity activity);
}
