/*
 * Wraps a splash adapter that GalnovioAdapterManager builds from the activity, container,
 * placement id and listener. The listener goes to the adapter directly, unwrapped, and show and
 * destory simply delegate.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.adsdk.adapter.GalnovioSplashAdapter;
import com.milefen.gaming.utils.Logger;

public class GalnovioSplashAd {

    private static Logger log = new Logger("GalnovioSDK");
    GalnovioSplashAdapter adapter;
    Context context;

    public GalnovioSplashAd(Activity activity, final ViewGroup container, String placementId, GalnovioSplashAdListener listener) {
        // context is set first because createAdapter reads it.
        context = activity;
        adapter = createAdapter(activity,container, placementId, listener);
        log.infoLog("create splash adapter: "+adapter);

    }

    private GalnovioSplashAdapter createAdapter(Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener listener) {
        return GalnovioAdapterManager.getInstance(context).createSplashAdapter(activity,container,placementId,listener);
    }

    public void destory() {
        adapter.destory();
    }

    public void show() {
        adapter.show();
    }
}
