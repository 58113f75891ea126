/*
 * Declares no members beyond its two constructors, each of which defers wholly to the matching
 * GalnovioAdConfig constructor.
 */
package com.milefen.adsdk.adapter;

import java.util.Map;

/**
 * The msdk (OpenUnion) part of the ad config. The no-arg form leaves the fields for useLocalConfig
 * to fill; the map form fills them through GalnovioAdConfig.
 */
public class GalnovioMskConfig extends GalnovioAdConfig {
    public GalnovioMskConfig() {
    }

    public GalnovioMskConfig(Map configMap) {
        super(configMap);
    }
}
