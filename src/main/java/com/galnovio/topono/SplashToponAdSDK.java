/*
 * Adapts the k1.a_2 splash manager to GalnovioSplashAdapter and acts as the manager's own b_2
 * callback, so manager events arrive on this object's methods and go straight to the stored
 * listener. The manager is created and a() is called on it inside the constructor; show() later
 * passes the saved activity and container to b().
 */
package com.galnovio.topono;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.o_2;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.adsdk.adapter.GalnovioSplashAdapter;

import k1.a_2;
import k1.b_2;
import k1.g_2;

public class SplashToponAdSDK extends GalnovioSplashAdapter implements b_2 {

    GalnovioSplashAdListener adListener;

    private a_2 splashManager;
    private Activity activity;
    private ViewGroup container;

    public SplashToponAdSDK (Activity activity, ViewGroup container, String placementId, GalnovioSplashAdListener listener ) {

        super(activity, container, placementId, listener);
        this.activity = activity;
        this.container = container;
        splashManager = new a_2(activity, placementId, this);
        splashManager.a();
        this.adListener = listener;

    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void show() {
        super.show();
        splashManager.b(activity, container);
    }

    @Override
    public void onAdClick(com.anythink.core.api.a_2 aTAdInfo) {
        adListener.onAdClick();
    }

    @Override
    public void onAdDismiss(com.anythink.core.api.a_2 aTAdInfo, g_2 splashAdDismissInfo) {
        adListener.onAdDismiss();
    }

    @Override
    public void onAdLoaded() {
        adListener.onAdLoaded();
    }

    @Override
    public void onAdShow(com.anythink.core.api.a_2 aTAdInfo) {
        // Extras are built with a null ad unit ID, so at_adunit_id is absent from splash show
        // data.
        adListener.onAdShow(AdapterTopon.buildExtras(aTAdInfo, null));
    }

    @Override
    public void onNoAdError(o_2 adError) {
        // The error message is the detail's toString(), with a() as the code.
        GalnovioAdError error = new GalnovioAdError(adError.a(), adError.toString());
        adListener.onNoAdError(error);
    }
}
