package mobi.oneway.export.AdListener;

/**
 * Stand-in for the Oneway SDK's rewarded listener, which cannot be had here.
 */
public interface OWRewardedAdListener extends OWAdListener {
}
