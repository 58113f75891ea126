/*
 * Plugs OWInterstitialAd into the a_2 interstitial adapter base: loadCustomNetworkAd initializes
 * the shared OnewayInitManager, creates the ad once and loads it, and the OWInterstitialAdListener
 * callbacks on this object go to the inherited mLoadListener and mImpressListener. The isShow flag
 * ties video player errors to an ongoing show. The ad object exists only after the first load, so
 * destory, isAdReady and show need a load first.
 */
package com.galnovio.topono.onewayadapter;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.f_2;
import com.anythink.interstitial.unitgroup.api.a_2;
import com.anythink.interstitial.unitgroup.api.b_2;

import java.util.Map;

import mobi.oneway.export.Ad.OWInterstitialAd;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Interstitialad extends a_2 implements OWInterstitialAdListener {
    Context mContext;
    Map<String, Object> mMap;
    private OWInterstitialAd interstitialad;
    private String placementId;

    @Override
    public String getNetworkName() {
        return "oneway-userdefine";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "2.4.8";
    }

    @Override
    public void destory() {
        interstitialad.destory();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        return interstitialad.isReady();
    }

    /**
     * Set by show and cleared on close or after one video player error is reported, so such an
     * error is forwarded at most once per show.
     */
    private boolean isShow;
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        OnewayInitManager.getInstance().initSDK(context, serverExtras);
        placementId = OnewayInitManager.valueForKey("inter_id", serverExtras);

        if(interstitialad == null){
            // Created on the first load only; the context must be an Activity or the cast throws
            // ClassCastException.
            interstitialad = new OWInterstitialAd((Activity)context, placementId, this);
        }
        // initSDK returns early without a network or with at most one server extra, so the flag is
        // checked again and a missing init is reported as code "-1".
        if (OnewayInitManager.sdkIsInited()){
            mContext = context;
            mMap = serverExtras;
            interstitialad.loadAd();
        }else{
            mLoadListener.b("-1", "playnest define error: not init");
        }
    }

    @Override
    public void onAdClick(String s) {
        b_2 impressListener = mImpressListener;
        if(impressListener != null){
            impressListener.onInterstitialAdClicked();
        }
    }

    @Override
    public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
        b_2 impressListener = mImpressListener;
        if(impressListener != null){
            impressListener.onInterstitialAdClose();
        }
        isShow = false;
    }

    @Override
    public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {
        b_2 impressListener = mImpressListener;
        if(impressListener != null){
            impressListener.onInterstitialAdVideoEnd();
        }
    }

    @Override
    public void onAdReady() {
        f_2 loadListener = mLoadListener;
        if(loadListener != null){
            loadListener.a();
        }
    }

    @Override
    public void onAdShow(String s) {
        b_2 impressListener = mImpressListener;
        if(impressListener != null){
            impressListener.onInterstitialAdShow();
        }
    }

    @Override
    public void onSdkError(OnewaySdkError onewaySdkError, String message) {
        // Video player errors go to the impression listener and only while a show is in progress;
        // all other errors go to the load listener. Codes are the enum ordinal as a string, e.g.
        // ordinal 3 becomes "3".
        if (onewaySdkError == OnewaySdkError.VIDEO_PLAYER_ERROR ) {
            b_2 impressListener = mImpressListener;
            if(impressListener != null && isShow){
                impressListener.a(""+ onewaySdkError.ordinal(), message);
                isShow = false;
            }
        } else {
            f_2 loadListener = mLoadListener;
            if(loadListener != null){
                loadListener.b(""+ onewaySdkError.ordinal(), message);
            }
        }
    }

    @Override
    public void show(Activity activity) {
        isShow = true;
        interstitialad.show(activity);
    }
}
