/*
 * Wraps one placement's reward adapter, which GalnovioAdapterManager builds in the constructor.
 * load, show and isAdReady go straight to that adapter. setAdListener installs a wrapper that
 * forwards each callback to the caller, then reports the reward, the click and the play start (as
 * the impression) to GalnovioEvents with the scene from show.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioRewardAdAdapter;
import com.milefen.gaming.GalnovioEvents;

import java.util.Map;

public class GalnovioRewardAd {

    private GalnovioRewardAdAdapter adapter;
    String placementId;
    /**
     * Null until show is first called, so any report sent before then carries a null scene.
     */
    private String scene;
    private Context context;
    /**
     * Set and cleared only by GalnovioRewardAdManager, which uses it to tell when every load has
     * finished.
     */
    boolean loading;

    public GalnovioRewardAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        adapter = createAdapter();
    }

    private GalnovioRewardAdAdapter createAdapter() {
        return GalnovioAdapterManager.getInstance(context).createRewardAdapter(context,placementId);
    }

    /**
     * Returns the "ecpm" entry of the adapter's ad info, for example 1.5 from {ecpm=1.5}, or 0.0
     * when the map is null or has no such key.
     */
    public double getEcpm() {
        Map map = adapter.getAdInfo();
        if (map != null && map.containsKey("ecpm")) {
            return (double) map.get("ecpm");
        }
        return 0.0;
    }

    public boolean isAdReady() {
        return adapter.rewardAdIsReady();
    }

    public void load() {
        adapter.loadRewardAd();
    }

    /**
     * The caller's listener is called without a null check, so it must not be null. The adapter is
     * logged so its use can be traced.
     */
    public void setAdListener(GalnovioRewardAdListener listener) {
        Log.i("GalnovioSDK::", "setAdListener: "+adapter);
        adapter.setAdListener(new GalnovioRewardAdListener() {
            @Override
            public void onReward(Map map) {
                listener.onReward(map);
                GalnovioEvents.onRewardedAdReward(scene, map);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                listener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdFailed(GalnovioAdError errorMsg) {
                listener.onRewardedVideoAdFailed(errorMsg);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                listener.onRewardedVideoAdPlayClicked();
                GalnovioAdSDK.invokeEvent("onRewardedAdClicked", scene);
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                listener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(GalnovioAdError errorMsg) {
                listener.onRewardedVideoAdPlayFailed(errorMsg);
            }

            @Override
            public void onRewardedVideoAdPlayStart(Map map) {
                listener.onRewardedVideoAdPlayStart(map);
                // The play start is what counts as the impression.
                GalnovioEvents.onRewardedAdImpression(scene, map);
            }
        });

    }

    public void show(Activity activity, String scene) {
        this.scene = scene;
        adapter.showRewardAd(activity);
    }
}
