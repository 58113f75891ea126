/*
 * Adapts the i1.a_2 manager to the GalnovioRewardAdAdapter contract: load, readiness and show call
 * the superclass and then one manager method, and setAdListener hands k() a bridge that forwards
 * each callback. Play start also adds a rebate, revenue times a percent chosen from a JSON tier
 * list in GalnovioConfig, under u_re. Failures become GalnovioAdError from the detail's a() and
 * b().
 */
package com.galnovio.topono;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.m_2;
import com.anythink.core.api.o_2;
import com.google.gson.Gson;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioRewardAdListener;
import com.milefen.adsdk.adapter.GalnovioRewardAdAdapter;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.utils.Logger;

import i1.a_2;
import i1.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RewardToponAdSDK extends GalnovioRewardAdAdapter{
    private a_2 topAdManager;
    private static Logger logger = new Logger("PlaynestSDK");

    private static String rebateKey = "u_re";

    public RewardToponAdSDK(){
        super();
    }
    public RewardToponAdSDK(Context context, String placementid){
        super(context, placementid);
        // Uses the context and placement fields the superclass constructor set; the no-argument
        // constructor leaves topAdManager null.
        topAdManager = new a_2(this.context, mPlacementId);
    }

    @Override
    public Map getAdInfo() {
        com.anythink.core.api.a_2 aTAdInfo = topAdManager.d().a();
        Map map = new HashMap<>();
        if (aTAdInfo != null) {
            map.put("ecpm", aTAdInfo.h());
        }
        return map;
    }

    @Override
    public void loadRewardAd() {
        super.loadRewardAd();
        topAdManager.i();
    }

    @Override
    public boolean rewardAdIsReady() {
        super.rewardAdIsReady();
        return topAdManager.g();
    }

    @Override
    public void setAdListener(GalnovioRewardAdListener listener) {
        topAdManager.k(new c_2() {
            @Override
            public void onReward(com.anythink.core.api.a_2 aTAdInfo) {
                // The reward callback carries the same extras as play start, but without the u_re
                // rebate entry.
                Map extraData = AdapterTopon.buildExtras(aTAdInfo, mPlacementId);
                listener.onReward(extraData);
            }

            @Override
            public void onRewardedVideoAdClosed(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdFailed(o_2 adError) {
                GalnovioAdError galnovioAdError = new GalnovioAdError(adError.a(), adError.b());
                listener.onRewardedVideoAdFailed(galnovioAdError);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onRewardedVideoAdPlayClicked();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(com.anythink.core.api.a_2 aTAdInfo) {
                listener.onRewardedVideoAdPlayEnd();
            }

            @Override
            public void onRewardedVideoAdPlayFailed(o_2 adError, com.anythink.core.api.a_2 aTAdInfo) {
                GalnovioAdError galnovioAdError = new GalnovioAdError(adError.a(), adError.b());
                listener.onRewardedVideoAdPlayFailed(galnovioAdError);
            }

            @Override
            public void onRewardedVideoAdPlayStart(com.anythink.core.api.a_2 aTAdInfo) {
                Map extraData = AdapterTopon.buildExtras(aTAdInfo, mPlacementId);
                // Revenue is taken at full double precision here, while the rev entry in the
                // extras is already rounded to 4 places.
                double revenueValue = aTAdInfo.j();

                int userCumulatedPay = GalnovioConfig.updateUserRebate(0);
                // The tier list is a JSON array of one-entry objects mapping a pay threshold
                // string to a percent; the default holds one tier, 150000 to 15.
                String jsonString = GalnovioConfig.getString("yl_inner_u_ra", "[{\"150000\":15}]");

                Gson gson = new Gson();
                // With a raw ArrayList target Gson yields maps with String keys and Double values,
                // which is why the percent is read as Double and truncated to int.
                ArrayList userRebate = gson.fromJson(jsonString, ArrayList.class);
                // 缺省值
                int rebatePercent = 15;
                try {
                    // 是数组
                    // the first tier above the user's cumulative pay gives the rebate percent
                    for ( Object entry: userRebate) {
                        Map rule = (Map) entry;
                        Iterator key  = rule.keySet().iterator();
                        int cumulatedPay = 0;
                        int rulePercent = 0;
                        // Only the first key of each object is read; an empty object leaves
                        // threshold and percent at 0.
                        if (key.hasNext()){
                            String pays = (String) key.next();
                            cumulatedPay = Integer.parseInt(pays);
                            rulePercent = (int) ((Double) rule.get(pays)).doubleValue();
                        }
                        // Thresholds are scaled by 10000 before comparing with the user's
                        // cumulative pay, and the long cast keeps large tiers from overflowing
                        // int, e.g. 300000 * 10000 = 3,000,000,000. With the default tier and a
                        // pay of 0, 1,500,000,000 > 0 gives 15 percent.
                        if ((long) cumulatedPay * 10000 > userCumulatedPay) {
                            rebatePercent = rulePercent;
                            break;
                        }
                    }

                } catch (Exception e) {
                    // A malformed entry ends the scan and is only printed; rebatePercent is still
                    // the default 15 because it is assigned only together with break.
                    e.printStackTrace();
                }

                // Example: revenue 0.02 at 15 percent gives 0.003, rounded half up to 5 decimals.
                double rebateValue = AdapterTopon.roundToScale((float)( revenueValue * rebatePercent / 100), 5);
                extraData.put(rebateKey, rebateValue);

                listener.onRewardedVideoAdPlayStart(extraData);
            }
        });
    }

    @Override
    public void setNetworkLogDebug(boolean networkLogDebug) {
        super.setNetworkLogDebug(networkLogDebug);
        m_2.setNetworkLogDebug(networkLogDebug);
    }

    @Override
    public void showRewardAd(Activity activity) {
        super.showRewardAd(activity);
        topAdManager.l(activity);
    }
}
