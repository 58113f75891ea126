package d1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.b_2;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's interstitial ad (obfuscated as d1.a_2), which cannot be had
 * here. i() loads and l() shows; each answers on the main looper ATSDK.delayMillis later. A load
 * fails while ATSDK.failLoad is set; a show plays show, video start, video end and close, or a
 * video error while ATSDK.failShow is set or no ad is ready.
 */
public class a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private c_2 listener;
    private com.anythink.core.api.a_2 readyInfo;

    public a_2(Context context, String placementId) {
        this.placementId = placementId;
    }

    public b_2 d() {
        return new b_2(readyInfo);
    }

    public boolean g() {
        return readyInfo != null;
    }

    public void i() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ATSDK.failLoad) {
                    readyInfo = null;
                    listener.onInterstitialAdLoadFail(new o_2("4001", "no fill"));
                } else {
                    readyInfo = new com.anythink.core.api.a_2(placementId);
                    listener.onInterstitialAdLoaded();
                }
            }
        }, ATSDK.delayMillis);
    }

    public void k(c_2 adListener) {
        listener = adListener;
    }

    public void l(Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.anythink.core.api.a_2 info = readyInfo;
                readyInfo = null;
                if (ATSDK.failShow || info == null) {
                    listener.onInterstitialAdVideoError(new o_2("4006", "show failed"));
                    return;
                }
                listener.onInterstitialAdShow(info);
                listener.onInterstitialAdVideoStart(info);
                listener.onInterstitialAdVideoEnd(info);
                listener.onInterstitialAdClose(info);
            }
        }, ATSDK.delayMillis);
    }
}
