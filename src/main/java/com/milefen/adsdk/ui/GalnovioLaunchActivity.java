/*
 * Hosts a splash ad in a full-screen layout and closes itself when the ad ends or cannot load.
 * onCreate reads the placement id from the intent extra "splash_placement_id" and creates a
 * GalnovioSplashAd with this activity as both host and listener. A loaded ad is shown at once,
 * impressions and clicks go to GalnovioEvents, and a missing id, a load error or the ad's
 * dismissal each lead to finish.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.milefen.adsdk.R;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

public class GalnovioLaunchActivity extends Activity implements GalnovioSplashAdListener {
    static Logger logger = new Logger("GalnovioSDK");
    private GalnovioSplashAd splashAd;
    /**
     * Guards onAdDismiss so finish runs at most once even if error and dismiss callbacks both
     * arrive.
     */
    private boolean dismissed;

    @Override
    public void onAdClick() {
        GalnovioEvents.onSplashAdClicked();
    }

    @Override
    public void onAdDismiss() {
        if (dismissed != true) {
            finish();
            dismissed = true;
        }
    }

    @Override
    public void onAdLoaded() {
        splashAd.show();
        logger.infoLog("onsplashLoaded: ");
    }

    @Override
    public void onAdShow(Map info) {
        logger.infoLog("onAdShow: ");
        GalnovioEvents.onSplashAdImpression(info);
    }

    @Override
    public void onAdTick(long l) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_galnovio_launch);
        FrameLayout frameLayout = findViewById(R.id.splash_ad_contain);
        String placementId = getIntent().getStringExtra("splash_placement_id");
        logger.infoLog("splash placementid: " + placementId);
        // A null or empty id finishes the activity without creating an ad, so splashAd stays null.
        if(placementId != null && placementId.length() > 0) {
            this.splashAd = new GalnovioSplashAd(this, frameLayout, placementId, this); 
        } else {
            logger.infoLog("dismiss splashAd");
            onAdDismiss();
        }
    }

    @Override
    public void onNoAdError(GalnovioAdError adError) {
        logger.infoLog("onsplasherror: " + adError);
        onAdDismiss();
    }
}
