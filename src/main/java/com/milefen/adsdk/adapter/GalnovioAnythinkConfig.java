/*
 * Adds nothing to GalnovioAdConfig: it exists as its own type, and each constructor defers wholly
 * to the matching superclass constructor.
 */
package com.milefen.adsdk.adapter;

import java.util.Map;

/**
 * The anythink (TopOn) part of the ad config. The no-arg form leaves the fields for useLocalConfig
 * to fill; the map form fills them through GalnovioAdConfig.
 */
public class GalnovioAnythinkConfig extends GalnovioAdConfig {
    public GalnovioAnythinkConfig() {
    }

    public GalnovioAnythinkConfig(Map configMap) {
        super(configMap);
    }
}
