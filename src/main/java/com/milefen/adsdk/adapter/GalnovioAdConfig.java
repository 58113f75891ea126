/*
 * Builds ad settings from a parsed map or JSON string, or from local ids when the map is null or
 * empty. An "anythink" or "msk" sub-map becomes a nested config of that subclass, and the
 * top-level keys fill this object's own fields. The getters read through chosenConfig, so when a
 * nested config exists its values win over the top-level ones.
 */
package com.milefen.adsdk.adapter;

import com.milefen.gaming.GalnovioConfig;
import com.google.gson.Gson;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

/**
 * Holds placement ids and app credentials. The anythink and msk sub-configs are also GalnovioAdConfig
 * instances, and the getters read from them.
 */
public class GalnovioAdConfig {
    static Logger logger = new Logger("GalnovioSDK");
    String rewardPlacementId; // 激励广告位
    String interstitialPlacementId; // 插屏广告位
    String splashPlacementId;       // 开屏广告位
    String appId;
    String appKey;
    GalnovioAnythinkConfig anythinkConfig;
    GalnovioMskConfig mskConfig;
    public GalnovioAdConfig() {
    }

    public GalnovioAdConfig(String jsonStr) {
        // json字符串转 map
        this(new Gson().fromJson(jsonStr, Map.class));
    }

    public GalnovioAdConfig(Map configMap) {

        if(configMap == null || configMap.isEmpty()) {
            if(anythinkConfig == null && mskConfig == null) {
                logger.infoLog("use local configf");
                // Only the exact value "msdk" selects the msk config; a missing id or any other
                // value falls back to anythink.
                String adType = GalnovioConfig.getIdFromConfig("mDefaultAdBusiness");
                if(adType == null || adType.compareTo("msdk") != 0) {
                    anythinkConfig = new GalnovioAnythinkConfig();
                } else {
                    mskConfig = new GalnovioMskConfig();
                }
                // Must run after one sub-config is created, because useLocalConfig writes into
                // whichever one exists.
                useLocalConfig();
                logger.infoLog("current adType is: " + (anythinkConfig == null ? "openunion" : "topon"));
            }
            return;
        }
        if (configMap.containsKey("anythink")) {
            Map map = getMap("anythink", configMap);
            this.anythinkConfig = new GalnovioAnythinkConfig(map);
        }
        if (configMap.containsKey("msk")) {
            Map map = getMap("msk", configMap);
            this.mskConfig = new GalnovioMskConfig(map);
        }
        // Top-level keys are stored even when sub-maps exist, but the getters return them only
        // when neither sub-config was built.
        this.rewardPlacementId = getString("re", configMap);
        this.interstitialPlacementId = getString("inter", configMap);
        this.splashPlacementId = getString("spl", configMap);
        this.appId = getString("appid", configMap);
        this.appKey = getString("appkey", configMap);
    }

    /**
     * The config the getters read: the anythink sub-config when it exists, else the msk one, else
     * (a flat config) this object's own fields.
     */
    private GalnovioAdConfig chosenConfig() {
        return this.anythinkConfig != null ? this.anythinkConfig : this.mskConfig != null ? this.mskConfig : this;
    }

    public String getAppid() {
        return chosenConfig().appId;
    }

    public String getAppkey() {
        return chosenConfig().appKey;
    }

    public String getInter() {
        return chosenConfig().interstitialPlacementId;
    }

    public Map getMap(String key, Map map) {
        // Returns the value under key only when it is itself a Map; a missing key, a non-map
        // value, or a null or empty outer map gives null.
        return map != null && !map.isEmpty() ? map.containsKey(key) && map.get(key) instanceof Map ? (Map) map.get(key) : null : null;
    }

    public String getRe() {
        return chosenConfig().rewardPlacementId;
    }

    public String getSpl() {
        return chosenConfig().splashPlacementId;
    }

    public String getString(String key, Map map) {
        // Missing keys give ""; present values are stringified, so a JSON number 5, parsed by Gson
        // as the Double 5.0, becomes "5.0".
        return map != null && !map.isEmpty() && map.containsKey(key) ? map.get(key).toString() : "";
    }

    public void useLocalConfig() {
        // Writes the local ids into the existing sub-config, anythink first; this outer object's
        // own fields stay unset.
        GalnovioAdConfig config = this.anythinkConfig == null ?  this.mskConfig: this.anythinkConfig;
        config.rewardPlacementId = GalnovioConfig.getIdFromConfig("mPlacementId_rewardvideo_all");
        config.interstitialPlacementId = GalnovioConfig.getIdFromConfig("mPlacementId_interstitial_all");
        config.splashPlacementId = GalnovioConfig.getIdFromConfig("mPlacementId_splash_all");
        config.appId = GalnovioConfig.getIdFromConfig("mGameId_AppId");
        config.appKey = GalnovioConfig.getIdFromConfig("mGameId_AppKey");
    }
}
