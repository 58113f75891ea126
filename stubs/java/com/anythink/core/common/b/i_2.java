package com.anythink.core.common.b;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATSDK;

/**
 * Stand-in for the ad-mediation SDK's core manager (obfuscated as i_2), which cannot be had here.
 * d() is the one instance; B() is the app context and N() the app id that ATSDK.init was given;
 * j(tag, msg) writes a debug log line.
 */
public class i_2 {
    private static final i_2 instance = new i_2();

    public static i_2 d() {
        return instance;
    }

    public Context B() {
        return ATSDK.context == null ? null : ATSDK.context.getApplicationContext();
    }

    public String N() {
        return ATSDK.appId;
    }

    public void j(String tag, String msg) {
        Log.d(tag, msg);
    }
}
