package mobi.oneway.export.AdListener;

/**
 * Stand-in for the Oneway SDK's interstitial listener, which cannot be had here.
 */
public interface OWInterstitialAdListener extends OWAdListener {
}
