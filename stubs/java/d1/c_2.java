package d1;

import com.anythink.core.api.a_2;
import com.anythink.core.api.o_2;

/**
 * Stand-in for the ad-mediation SDK's interstitial listener (obfuscated as d1.c_2), which cannot
 * be had here.
 */
public interface c_2 {
    void onInterstitialAdClicked(a_2 adInfo);

    void onInterstitialAdClose(a_2 adInfo);

    void onInterstitialAdLoadFail(o_2 error);

    void onInterstitialAdLoaded();

    void onInterstitialAdShow(a_2 adInfo);

    void onInterstitialAdVideoEnd(a_2 adInfo);

    void onInterstitialAdVideoError(o_2 error);

    void onInterstitialAdVideoStart(a_2 adInfo);
}
