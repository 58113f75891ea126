package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the ad-mediation SDK's base of a custom network's init manager (obfuscated as i_2),
 * which cannot be had here. The mediation SDK calls initSDK with the network's server extras.
 */
public abstract class i_2 {
    public abstract void initSDK(Context context, Map<String, Object> serviceExtras);
}
