package mobi.oneway.export.Ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import mobi.oneway.export.AdListener.OWAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/**
 * What the stand-in Oneway interstitial and rewarded ads share (the Oneway SDK cannot be had
 * here). loadAd and show answer on the main looper's next pass: a load reports ready, or a
 * LOAD_ERROR while OnewaySdk.failLoad is set; a show plays show, finish and close (COMPLETED), or
 * a VIDEO_PLAYER_ERROR while OnewaySdk.failShow is set.
 */
class OWAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final OWAdListener listener;
    private boolean ready;

    OWAd(String placementId, OWAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = !OnewaySdk.failLoad;
                if (ready) {
                    listener.onAdReady();
                } else {
                    listener.onSdkError(OnewaySdkError.LOAD_ERROR, "no fill");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = false;
                if (OnewaySdk.failShow) {
                    listener.onSdkError(OnewaySdkError.VIDEO_PLAYER_ERROR, "play failed");
                    return;
                }
                listener.onAdShow(placementId);
                listener.onAdFinish(placementId, OnewayAdCloseType.COMPLETED, "");
                listener.onAdClose(placementId, OnewayAdCloseType.COMPLETED);
            }
        });
    }

    public void destory() {
        ready = false;
    }
}
