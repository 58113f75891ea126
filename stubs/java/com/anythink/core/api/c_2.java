package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the ad-mediation SDK's network adapter base (obfuscated as c_2), which cannot be
 * had here, nor can the network SDKs behind it. Initializing does nothing here; the network name
 * is the adapter's class name.
 */
public class c_2 {
    public void networkSDKInit(Context context, Map<String, Object> params) {
    }

    public String getNetworkName() {
        return getClass().getSimpleName();
    }
}
