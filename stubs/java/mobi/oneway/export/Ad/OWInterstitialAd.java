package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWInterstitialAdListener;

/**
 * Stand-in for the Oneway SDK's interstitial ad, which cannot be had here; see OWAd.
 */
public class OWInterstitialAd extends OWAd {
    public OWInterstitialAd(Activity activity, String placementId, OWInterstitialAdListener listener) {
        super(placementId, listener);
    }
}
