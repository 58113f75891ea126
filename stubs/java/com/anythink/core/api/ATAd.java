package com.anythink.core.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in interstitial (d1.a_2) and rewarded video (i1.a_2) ads share (the ad-mediation
 * SDK cannot be had here). i() loads and l() shows; each answers on the main looper's next pass. A
 * load fails while ATSDK.failLoad is set; a show fails while ATSDK.failShow is set or no ad is
 * ready, and otherwise plays.
 */
public abstract class ATAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private a_2 readyInfo;

    protected ATAd(String placementId) {
        this.placementId = placementId;
    }

    public b_2 d() {
        return new b_2(readyInfo);
    }

    public boolean g() {
        return readyInfo != null;
    }

    public void i() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ATSDK.failLoad) {
                    readyInfo = null;
                    loadFailed(new o_2("4001", "no fill"));
                } else {
                    readyInfo = new a_2(placementId);
                    loaded();
                }
            }
        });
    }

    public void l(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                a_2 info = readyInfo;
                readyInfo = null;
                if (ATSDK.failShow || info == null) {
                    showFailed(info);
                    return;
                }
                played(info);
            }
        });
    }

    protected abstract void loaded();

    protected abstract void loadFailed(o_2 error);

    protected abstract void showFailed(a_2 info);

    protected abstract void played(a_2 info);
}
