/*
 * Checks which mediation type GalnovioAdapterManager picks and which ad config it loads. The test
 * rebuilds the singleton four times and fills in one more source before each build:
 * config.properties, then two shapes of cloud ad_config, then an AB-test ad_config. It swaps the
 * static "instance" and GalnovioConfig's static "properties" by reflection, and it writes into the
 * maps LocalConfigManager returns. Each step therefore sees the entries left by the steps before
 * it. The finally block puts all three back so that later tests start from the original state.
 */
package com.milefen.adsdk.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milefen.adsdk.adapter.GalnovioAdapterManager.GalnovioAdType;
import com.milefen.gaming.GalnovioConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.analytics.LocalConfigManager;
import testsupport.TestHost;

/**
 * The mediation choice: the AB test's ad_config, else the cloud ad_config, else config.properties.
 * The cloud and AB values stand in for what a heartbeat reply carries.
 */
@RunWith(RobolectricTestRunner.class)
public class GalnovioAdapterManagerTest {

    /**
     * Builds a map from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void mediationComesFromAdConfigAndWithoutItFromConfigProperties() throws Exception {
        Application app = TestHost.start();
        Field instance = GalnovioAdapterManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object saved = instance.get(null);
        Field properties = GalnovioConfig.class.getDeclaredField("properties");
        properties.setAccessible(true);
        Properties savedProperties = (Properties) properties.get(null);
        // The test puts entries into the maps these calls return and the finally block removes
        // them again, so the test treats them as state that getInstance reads.
        Map<String, Object> cloud = LocalConfigManager.getCloudConfigMap();
        Map<String, Object> abTest = LocalConfigManager.getAbTestMap();
        try {
            Properties msdk = new Properties();
            msdk.putAll(savedProperties);
            msdk.setProperty("mDefaultAdBusiness", "msdk");
            properties.set(null, msdk);
            // Clearing the static field keeps getInstance from handing back the manager built by
            // an earlier step.
            instance.set(null, null);
            GalnovioAdapterManager fromProperties = GalnovioAdapterManager.getInstance(app);
            assertEquals(GalnovioAdType.OPENUNION, fromProperties.currentAdType());
            assertEquals(GalnovioConfig.getIdFromConfig("mPlacementId_rewardvideo_all"), fromProperties.getAdConfig().getRe());

            // A cloud ad_config keyed by the mediation "msk" still gives OPENUNION, the type the
            // "msdk" property gave, and its "re" replaces the placement from config.properties.
            cloud.put("ad_config", map("msk", map("appid", "msk-app", "re", "msk-re")));
            instance.set(null, null);
            GalnovioAdapterManager fromCloud = GalnovioAdapterManager.getInstance(app);
            assertEquals(GalnovioAdType.OPENUNION, fromCloud.currentAdType());
            assertEquals("msk-re", fromCloud.getAdConfig().getRe());

            // A flat ad_config, with appid and re at its top level and no mediation key, is
            // accepted as well: the type stays OPENUNION and "re" comes from it.
            cloud.put("ad_config", map("appid", "flat-app", "re", "flat-re"));
            instance.set(null, null);
            GalnovioAdapterManager flat = GalnovioAdapterManager.getInstance(app);
            assertEquals(GalnovioAdType.OPENUNION, flat.currentAdType());
            assertEquals("flat-re", flat.getAdConfig().getRe());

            // The AB test's ad_config under "anythink" wins over the cloud ad_config still set by
            // the step before, and it switches the type to TOPON.
            abTest.put("ab_value", map("ad_config", map("anythink", map("appid", "ab-app", "re", "ab-re"))));
            instance.set(null, null);
            GalnovioAdapterManager fromAbTest = GalnovioAdapterManager.getInstance(app);
            assertEquals(GalnovioAdType.TOPON, fromAbTest.currentAdType());
            assertEquals("ab-re", fromAbTest.getAdConfig().getRe());
        } finally {
            abTest.remove("ab_value");
            cloud.remove("ad_config");
            properties.set(null, savedProperties);
            instance.set(null, saved);
        }
    }
}
