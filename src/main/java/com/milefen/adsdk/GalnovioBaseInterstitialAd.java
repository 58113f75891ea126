/*
 * Wraps one placement's interstitial adapter, which GalnovioAdapterManager builds in the
 * constructor. load, show and isAdReady go straight to that adapter. setAdListener installs a
 * wrapper that forwards each callback to the caller and then reports clicks and impressions to
 * GalnovioEvents with the scene stored by show. The reward flag switches those reports to the
 * rewarded-ad events, and otherwise the subclass hooks decide them.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;
import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

public class GalnovioBaseInterstitialAd {

    /**
     * False by default. When true, clicks and impressions are reported as rewarded-ad events, not
     * through the subclass hooks.
     */
    private boolean rewardAd;

    public String mPlacementId;
    public Context mContext;
    /**
     * Set only by show(activity, scene). show(activity) keeps the previous value, which is null if
     * no scene was ever given.
     */
    private String scene;
    private GalnovioInterstitialAdAdapter adapter;

    public GalnovioBaseInterstitialAd(Context context, String adId) {
        mPlacementId = adId;
        mContext = context;
        adapter = createAdapter();
    }

    private GalnovioInterstitialAdAdapter createAdapter() {
        return GalnovioAdapterManager.getInstance(mContext).createInterstitialAdapter(mContext,mPlacementId);
    }

    /**
     * Must name a public GalnovioEvents method that takes one String, because it is called through
     * invokeEvent.
     */
    protected String getClickEventName(){
        return "";
    }

    /**
     * Hook for the non-reward impression report; the base version does nothing.
     */
    protected void reportImpression(String scene, Map params) {
    }

    /**
     * Reads the "ecpm" entry of the adapter's ad info, so {ecpm=2.5} gives 2.5. A null map or a
     * missing key gives 0.0.
     */
    public double getEcpm() {
        Map map = adapter.getAdInfo();
        if (map != null && map.containsKey("ecpm")) {
            return (double) map.get("ecpm");
        }
        return 0.0;
    }

    public boolean isAdReady() {
        return adapter.interstitialIsReady();
    }

    public boolean isRewardAd() {
        return rewardAd;
    }

    public void load() {
        adapter.loadInterstitialAd();
    }

    /**
     * The adapter gets a wrapper, not listener itself, and each callback reaches listener before
     * its event report. listener must be non-null, because the wrapper calls it without a check.
     */
    public void setAdListener(GalnovioInterstitialAdListener listener) {
        adapter.setAdListener(new GalnovioInterstitialAdListener() {
            @Override
            public void onInterstitialAdClicked() {
                listener.onInterstitialAdClicked();
                if (isRewardAd()) {
                    GalnovioEvents.onRewardedAdClicked(scene);
                } else {
                    GalnovioAdSDK.invokeEvent(getClickEventName(),scene);
                }
            }

            @Override
            public void onInterstitialAdClose() {
                listener.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdLoadFail(GalnovioAdError errorMsg) {
                listener.onInterstitialAdLoadFail(errorMsg);
            }

            @Override
            public void onInterstitialAdLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdShow(Map map) {
                listener.onInterstitialAdShow(map);
                if (isRewardAd()) {
                    // The map is written to here, so the adapter must pass a mutable, non-null
                    // map.
                    map.put("is_iv", true);
                    GalnovioEvents.onRewardedAdImpression(scene, map);
                } else {
                    reportImpression(scene, map);
                }
            }

            @Override
            public void onInterstitialAdVideoEnd() {
                listener.onInterstitialAdVideoEnd();
            }

            @Override
            public void onInterstitialAdVideoError(GalnovioAdError errorMsg) {
                listener.onInterstitialAdVideoError(errorMsg);
            }

            @Override
            public void onInterstitialAdVideoStart() {
                listener.onInterstitialAdVideoStart();
            }
        });
    }

    public void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }


    public void show(Activity activity) {
        adapter.showInterstitialAd(activity);
    }

    public void show(Activity activity, String scene) {
        this.scene = scene;
        adapter.showInterstitialAd(activity);
    }
}
