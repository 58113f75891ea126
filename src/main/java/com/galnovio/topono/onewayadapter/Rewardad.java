/*
 * Plugs OWRewardedAd into the a_2 reward video adapter base with the same load, init check and
 * isShow pattern as the interstitial adapter, but reads the placement from reward_id. These
 * callbacks call the inherited listeners without null checks, so both must be set before the SDK
 * reports events.
 */
package com.galnovio.topono.onewayadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.rewardvideo.unitgroup.api.a_2;

import java.util.Map;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

public class Rewardad extends a_2 implements OWRewardedAdListener {
    Context mContext;
    Map<String, Object> mMap;
    private OWRewardedAd rewardedAd;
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
        rewardedAd.destory();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        return rewardedAd.isReady();
    }

    boolean isShow;
    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        OnewayInitManager.getInstance().initSDK(context, serverExtras);
        placementId = OnewayInitManager.valueForKey("reward_id", serverExtras);

        if(rewardedAd == null){
            // Created on the first load only; the context must be an Activity for the cast.
            rewardedAd = new OWRewardedAd((Activity)context, placementId, this);
        }
        if (OnewayInitManager.sdkIsInited()){
            mContext = context;
            mMap = serverExtras;
            rewardedAd.loadAd();
        }else{
            mLoadListener.b("-1", "playnest define error: not init");
        }
    }

    @Override
    public void onAdClick(String s) {
        mImpressionListener.onRewardedVideoAdPlayClicked();
    }

    @Override
    public void onAdClose(String s, OnewayAdCloseType onewayAdCloseType) {
        // c() on the impression listener runs only when the close type is COMPLETED, and before
        // onRewardedVideoAdClosed.
        if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
            mImpressionListener.c();
        }
        mImpressionListener.onRewardedVideoAdClosed();
        isShow = false;
    }

    @Override
    public void onAdFinish(String s, OnewayAdCloseType onewayAdCloseType, String s1) {
        mImpressionListener.onRewardedVideoAdPlayEnd();
    }

    @Override
    public void onAdReady() {
        mLoadListener.a();
    }

    @Override
    public void onAdShow(String s) {
        // A show is reported through b() with no arguments; the placement string s is not passed
        // on.
        mImpressionListener.b();
    }

    @Override
    public void onSdkError(OnewaySdkError onewaySdkError, String message) {
        Log.i("PlaynestSDK::", "errorcode: " + onewaySdkError  + " onSdkError: " + message);
        // A video player error reaches the impression listener's a() at most once per show; any
        // other error goes to the load listener's b(), with the ordinal as the code.
        if (onewaySdkError == OnewaySdkError.VIDEO_PLAYER_ERROR ) {
            if(isShow){
                mImpressionListener.a(""+ onewaySdkError.ordinal(), message);
                isShow = false;
            }
        } else {
            mLoadListener.b(""+ onewaySdkError.ordinal(), message);
        }
    }

    @Override
    public void show(Activity activity) {
        isShow = true;
        rewardedAd.show(activity);
    }

}
