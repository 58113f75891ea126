package mobi.oneway.export.AdListener;

import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/**
 * Stand-in for the callbacks that the Oneway SDK's interstitial and rewarded listeners share; the
 * Oneway SDK cannot be had here.
 */
public interface OWAdListener {
    void onAdClick(String placementId);

    void onAdClose(String placementId, OnewayAdCloseType closeType);

    void onAdFinish(String placementId, OnewayAdCloseType closeType, String sessionId);

    void onAdReady();

    void onAdShow(String placementId);

    void onSdkError(OnewaySdkError error, String message);
}
