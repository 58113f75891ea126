package d1;

import android.content.Context;

import com.anythink.core.api.ATAd;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's interstitial ad (obfuscated as d1.a_2), which cannot be had
 * here; see ATAd. A show plays show, video start, video end and close, or a video error.
 */
public class a_2 extends ATAd {
    private c_2 listener;

    public a_2(Context context, String placementId) {
        super(placementId);
    }

    public void k(c_2 adListener) {
        listener = adListener;
    }

    @Override
    protected void loaded() {
        listener.onInterstitialAdLoaded();
    }

    @Override
    protected void loadFailed(o_2 error) {
        listener.onInterstitialAdLoadFail(error);
    }

    @Override
    protected void showFailed(com.anythink.core.api.a_2 info) {
        listener.onInterstitialAdVideoError(new o_2("4006", "show failed"));
    }

    @Override
    protected void played(com.anythink.core.api.a_2 info) {
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
