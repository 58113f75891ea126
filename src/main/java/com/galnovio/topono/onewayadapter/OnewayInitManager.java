/*
 * Process-wide gate for configuring the Oneway SDK: a lazily created singleton whose initSDK
 * configures the SDK and sets the static isInited flag that both ad adapters check before loading.
 * valueForKey reads string settings from the server extras map.
 */
package com.galnovio.topono.onewayadapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.anythink.core.api.i_2;

import java.util.Map;

import mobi.oneway.export.Ad.OnewaySdk;

public class OnewayInitManager extends i_2 {

    private static OnewayInitManager sInstance;

    static boolean isInited;

    private OnewayInitManager() {}

    public static synchronized OnewayInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new OnewayInitManager();
        }
        return sInstance;
    }

    public static String valueForKey(String key, Map<String, Object> serverExtras) {
        // Returns "" for a missing key; a present value that is not a String throws
        // ClassCastException.
        if (serverExtras.containsKey(key)) {
            return (String) serverExtras.get(key);
        } else {
            return "";
        }
    }

    public static boolean sdkIsInited(){
        return isInited;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> map) {
        initSDK(context, map, false);
    }

    public void initSDK(Context context, Map<String, Object> map, boolean rewrite) {

        if (!isNetworkConnected(context)) {
            return;
        }

        // Without rewrite, calls do nothing once isInited is set or when the map has zero or one
        // entries; rewrite = true configures again.
        if (!rewrite && (isInited || map.size() <= 1)) {
            return;
        }
        Log.i("PlaynestSDK::", "initSDK: " + map);

        String publish_id = valueForKey("publish_id", map);
        OnewaySdk.configure(context, publish_id);
        OnewaySdk.setDebugMode(true);
        isInited = true;
    }

    /**
     * False for a null context, when there is no active network, or when the active network is not
     * available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
