/*
 * Creates one shared manager that picks the ad config and mediation type, then builds ad adapters
 * by reflection. The constructor resolves a config map, hands it to GalnovioAdConfig, and fixes
 * the type as TOPON when an anythink sub-config exists, else OPENUNION, also reporting it to
 * GalnovioEvents. Each create method maps that type to an adapter class name and calls its
 * constructor reflectively, returning null when the class is absent or construction fails, so
 * callers must check for null.
 */
package com.milefen.adsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galvarel.common.GalnovioGamingSDKBridge;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;

import java.util.HashMap;
import java.util.Map;

public class GalnovioAdapterManager {
    private static GalnovioAdapterManager instance;

    private final GalnovioAdType adType;
    private GalnovioAdConfig adConfig;

    /**
     * Config source order: the AB test's ab_value.ad_config if it is a map, else the cloud
     * "ad_config", else (an empty map) the local asset config inside GalnovioAdConfig.
     */
    private GalnovioAdapterManager(Context context) {
        // 返回一个Map
        Map abTest = GalnovioGamingSDKBridge.getInstance().getAbTest();
        // Stays null unless ab_value is a map holding a map under ad_config; for example
        // {ab_value:{ad_config:{re:"x"}}} yields {re:"x"}, while {ab_value:{ad_config:"x"}} resets
        // it to null.
        Map abValue = null;
        // 检查abtest
        if (!abTest.isEmpty() && abTest.get("ab_value") instanceof Map) {
            abValue = (Map) abTest.get("ab_value");
            if (abValue.containsKey("ad_config") && abValue.get("ad_config") instanceof Map) {
                abValue = (Map) abValue.get("ad_config");
            } else {
                abValue = null;
            }
        }

        // 实验组abtest值不符，使用云控
        if (abValue == null) {
            // If the empty HashMap default is what comes back, GalnovioAdConfig receives an empty
            // map and takes its local-config path.
            abValue = GalnovioGamingSDKBridge.getInstance().getCloudMapConfig("ad_config", new HashMap());
        }
        // 创建广告配置，配置为空时使用本地配置
        this.adConfig = new GalnovioAdConfig(abValue);

        // 确定聚合类型
        adType = adConfig.anythinkConfig == null ? GalnovioAdType.OPENUNION : GalnovioAdType.TOPON;
        // OPENUNION is reported as "msdk", matching the local config where "msdk" selects the
        // non-anythink branch.
        GalnovioEvents.setMediationName(adType == GalnovioAdType.TOPON ? "topon" : "msdk");
    }

    public static GalnovioAdapterManager getInstance(Context context) {
        // The config is resolved once, on the first call; later calls return that same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new GalnovioAdapterManager(context);
        }
        return instance;
    }

    public GalnovioInterstitialAdAdapter createInterstitialAdapter(Context context, String placementId) {
        // The class name depends only on the type fixed at construction; the reward and splash
        // factories follow the same pattern.
        String className = currentAdType() == GalnovioAdType.TOPON ? "com.galnovio.topono.InterstitialTopAdSDK" :
                "com.galnovio.openunionadapter.InterstitialOpenUnionSDK";
        return instantiateInterstitialAdapter(className, context, placementId);
    }

    private GalnovioInterstitialAdAdapter instantiateInterstitialAdapter(String className, Context context, String placementId) {
        GalnovioInterstitialAdAdapter adapter;
        try {
            Class adapterClass = Class.forName(className);
            // The target must be a GalnovioInterstitialAdAdapter with a public (Context, String)
            // constructor; a missing class, a missing constructor or a throwing constructor all
            // land in the catch and return null.
            adapter = (GalnovioInterstitialAdAdapter) adapterClass.getConstructor(Context.class, String.class).newInstance(context, placementId);
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
        }
        return adapter;
    }

    public GalnovioRewardAdAdapter createRewardAdapter(Context context, String placementId) {
        String className = currentAdType() == GalnovioAdType.TOPON ? "com.galnovio.topono.RewardToponAdSDK" :
                "com.galnovio.openunionadapter.RewardOpenUnionSDK";
        return instantiateRewardAdapter(className, context, placementId);
    }

    private GalnovioRewardAdAdapter instantiateRewardAdapter(String className, Context context, String placementId) {
        GalnovioRewardAdAdapter adapter;
        try {
            Class adapterClass = Class.forName(className);
            adapter = (GalnovioRewardAdAdapter) adapterClass.getConstructor(Context.class, String.class).newInstance(context, placementId);
        } catch (Exception e) {
            // Reward failures are also logged with the exception text before returning null.
            Log.i("GalnovioSDK::", "tryCreateRewardObj: " + e);
            e.printStackTrace();
            adapter = null;
        }
        return adapter;
    }

    public GalnovioSplashAdapter createSplashAdapter(Activity context, ViewGroup viewGroup, String placementId, GalnovioSplashAdListener splashAdListener) {
        String className = currentAdType() == GalnovioAdType.TOPON ? "com.galnovio.topono.SplashToponAdSDK" :
                "com.galnovio.openunionadapter.SplashOpenUnionSDK";

        return instantiateSplashAdapter(className, context, viewGroup, placementId, splashAdListener);
    }

    /**
     * Needs a public (Activity, ViewGroup, String, GalnovioSplashAdListener) constructor. Any failure
     * returns null.
     */
    private GalnovioSplashAdapter instantiateSplashAdapter(String className, Activity context, ViewGroup viewGroup, String placementId, GalnovioSplashAdListener splashAdListener) {
        GalnovioSplashAdapter adapter;
        try {
            Class adapterClass = Class.forName(className);
            adapter = (GalnovioSplashAdapter) adapterClass.getConstructor(Activity.class, ViewGroup.class, String.class, GalnovioSplashAdListener.class).newInstance(context, viewGroup, placementId, splashAdListener);
        } catch (Exception e) {
            e.printStackTrace();
            adapter = null;
        }
        return adapter;
    }

    public GalnovioAdType currentAdType() {
        return adType;
    }

    public GalnovioAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * TOPON means an anythink sub-config was built; OPENUNION covers the msk, flat and local-msk
     * configs.
     */
    public enum GalnovioAdType {
        TOPON, OPENUNION
    }
}
