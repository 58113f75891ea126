/*
 * Adapts the d1.a_2 manager to the GalnovioInterstitialAdAdapter contract: each public call runs
 * the superclass version and then delegates to one manager method, and setAdListener bridges
 * manager callbacks back to the Galnovio listener. The manager is created only by the two-argument
 * constructor, so an instance built with the no-argument one has a null topAdManager and every
 * override would fail on it. Load and video failures are wrapped as GalnovioAdError built from the
 * detail's a() and toString().
 */
package com.galnovio.topono;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.o_2;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioInterstitialAdListener;
import com.milefen.adsdk.adapter.GalnovioInterstitialAdAdapter;

import d1.a_2;
import d1.c_2;

import java.util.HashMap;
import java.util.Map;

public class InterstitialTopAdSDK extends GalnovioInterstitialAdAdapter {
    private a_2 topAdManager;

    public InterstitialTopAdSDK(){
        super();
    }
    public InterstitialTopAdSDK(Context context, String placementId){
        super(context, placementId);
        topAdManager = new a_2(context, placementId);
    }

    @Override
    public Map getAdInfo() {
        // When d().a() yields null the returned map is empty; otherwise it holds only h() under
        // "ecpm".
        com.anythink.core.api.a_2 aTAdInfo = topAdManager.d().a();
        Map map = new HashMap<>();
        if (aTAdInfo != null) {
            map.put("ecpm", aTAdInfo.h());
        }
        return map;
    }

    @Override
    public boolean interstitialIsReady() {
        super.interstitialIsReady();
        // The superclass result is ignored; readiness comes from g() on the manager alone.
        return topAdManager.g();
    }

    @Override
    public void loadInterstitialAd() {
        super.loadInterstitialAd();
        topAdManager.i();
    }


    @Override
    public void setAdListener(GalnovioInterstitialAdListener listener) {
        super.setAdListener(listener);
        // The anonymous c_2 captures listener, so each call hands k() a new bridge that forwards
        // to the listener given in that call.
        topAdManager.k(new c_2() {
            @Override
            public void onInterstitialAdClicked(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onInterstitialAdClicked();
            }

            @Override
            public void onInterstitialAdClose(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onInterstitialAdClose();
            }

            @Override
            public void onInterstitialAdLoadFail(o_2 loadFailDetail) {
                GalnovioAdError adError = new GalnovioAdError(loadFailDetail.a(), loadFailDetail.toString());
                listener.onInterstitialAdLoadFail(adError);
            }

            @Override
            public void onInterstitialAdLoaded() {
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdShow(com.anythink.core.api.a_2 aTAdInfo) {
                // Only the show callback carries data: extras built from the ad info, plus this
                // adapter's mPlacementId as at_adunit_id when it is not null.
                Map extraData = AdapterTopon.buildExtras(aTAdInfo, mPlacementId);
                listener.onInterstitialAdShow(extraData);
            }

            @Override
            public void onInterstitialAdVideoEnd(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onInterstitialAdVideoEnd();
            }

            @Override
            public void onInterstitialAdVideoError(o_2 videoErrorDetail) {
                GalnovioAdError adError = new GalnovioAdError(videoErrorDetail.a(), videoErrorDetail.toString());
                listener.onInterstitialAdVideoError(adError);
            }

            @Override
            public void onInterstitialAdVideoStart(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onInterstitialAdVideoStart();
            }

        });
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        super.showInterstitialAd(activity);
        topAdManager.l(activity);
    }

}
