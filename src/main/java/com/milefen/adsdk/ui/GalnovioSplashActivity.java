/*
 * Hosts a splash ad and reports its outcome to a static SplashActivityListener set through
 * setListener. onCreate reads "splash_placement_id", builds a GalnovioSplashAd with this activity
 * as host and listener, and starts a 10000 ms timer that dismisses the screen if nothing has been
 * shown. Loading shows the ad and notifies onActivityShowAd; an error notifies onActivityNoAdError
 * and then dismisses; each dismiss notifies onActivityDismiss, while finish runs only once.
 */
package com.milefen.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.milefen.adsdk.R;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioSplashAd;
import com.milefen.adsdk.GalnovioSplashAdListener;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.Map;

public class GalnovioSplashActivity extends Activity implements GalnovioSplashAdListener {
    static Logger logger = new Logger("GalnovioSDK");
    private GalnovioSplashAd splashAd;
    private boolean dismissed;
    /**
     * Set by an impression or by the first dismissal, so the pending timer leaves a shown or
     * already closed screen alone.
     */
    private boolean shown;

    /**
     * Static and used without a null check in the callbacks, so setListener must be called before
     * the activity receives ad events.
     */
    static private SplashActivityListener listener;

    /**
     * Refers to the live activity between onCreate and onDestroy; onCreate passes it to
     * GalnovioSplashAd as host and listener.
     */
    private static GalnovioSplashActivity instance;

    @Override
    public void onAdClick() {
        GalnovioEvents.onSplashAdClicked();
    }

    @Override
    public void onAdDismiss() {
        // The listener hears every call, repeated ones included; only finish is guarded by
        // dismissed.
        listener.onActivityDismiss();
        if (dismissed != true) {
            finish();
            dismissed = true;
            shown = true;
        }
    }

    @Override
    public void onAdLoaded() {
        splashAd.show();
        listener.onActivityShowAd();
        logger.infoLog("onsplashLoaded: ");
    }

    @Override
    public void onAdShow(Map info) {
        logger.infoLog("onAdShow: ");
        shown = true;
        GalnovioEvents.onSplashAdImpression(info);
    }

    @Override
    public void onAdTick(long l) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_galnovio_splash);
        instance = this;
        FrameLayout frameLayout = findViewById(R.id.splash_ad_contain);
        String placementId = getIntent().getStringExtra("splash_placement_id");
        logger.infoLog("splash placementid: " + placementId);

        if (placementId != null && placementId.length() > 0) {
            this.splashAd = new GalnovioSplashAd(instance, frameLayout, placementId, instance);
            logger.infoLog("create splashAd: " + splashAd);
            // 超时未展示则关闭开屏页
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer acts only when neither onAdShow nor a dismissal has happened
                    // within 10000 ms, routing through the normal dismiss path.
                    if (!shown) {
                        logger.infoLog("after 15s dismiss splashAd ");
                        onAdDismiss();
                    }
                }
            }, 10000);
        } else {
            logger.infoLog("dismiss splashAd");
            onAdDismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onNoAdError(GalnovioAdError adError) {
        // The error reaches the listener first, then onAdDismiss adds onActivityDismiss, so a
        // failed load produces both callbacks in that order.
        listener.onActivityNoAdError(adError);
        logger.infoLog("onsplasherror: " + adError);
        onAdDismiss();
    }

    public static void setListener(SplashActivityListener listener) {
        GalnovioSplashActivity.listener = listener;
    }

    public interface SplashActivityListener {
        void onActivityDismiss();

        void onActivityNoAdError(GalnovioAdError adError);

        void onActivityShowAd();
    }
}
