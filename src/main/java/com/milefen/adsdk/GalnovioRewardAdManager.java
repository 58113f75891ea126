/*
 * Pools several reward placements and an optional interstitial in reward mode behind one
 * GalnovioRewardAdListener. load starts a round: it loads every reward ad that is not ready, plus
 * the interstitial when needed. It reports one loaded or failed result per round, using the
 * manager's loading flag and each ad's own flag. show plays the ready ad with the highest ecpm,
 * and uses the interstitial when that pays strictly more. When the interstitial closes, the
 * manager turns that into a reward followed by a close.
 */
package com.milefen.adsdk;

import android.app.Activity;
import android.content.Context;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalnovioRewardAdManager {
    /**
     * True while a load round is open. The first success clears it, or else the last failure does,
     * so the listener hears one result per round.
     */
    private boolean loading;
    private Context context;
    private List<GalnovioRewardAd> rewardAds;
    static Logger log = new Logger("galnovioSDK");
    private GalnovioRewardAdListener listener;
    /**
     * The reward ad picked by show. Any close clears it, and load reloads it even when it is still
     * ready.
     */
    private GalnovioRewardAd currentAd;
    private GalnovioInterstitialAd interstitialAd;
    private String scene;
    /**
     * The interstitial's show params, reused as the reward params when it closes.
     */
    private Map rewardParams;
    private String[] placementIds;
    private boolean interstitialLoading;
    /**
     * Set when the last show went to the interstitial, so the next load reloads it even if it is
     * ready.
     */
    private boolean preferInterstitial;

    public GalnovioRewardAdManager(Context context, String placementIds) {
        // Ids are comma separated, so "a,xxx,b" builds ads for a and b. Ids made only of the
        // letter x are skipped.
        this.placementIds = placementIds.split(",");
        this.context = context;
        if (rewardAds == null) {
            rewardAds = new ArrayList<>();
        }
        for (String id : this.placementIds) {
            if(id.matches("[x]{1,}")){
                continue;
            }
            GalnovioRewardAd ad = new GalnovioRewardAd(this.context, id);
            rewardAds.add(ad);
            // Each ad gets its own listener, which captures ad and reads the manager's listener at
            // call time. So setAdListener may come after construction.
            ad.setAdListener(new GalnovioRewardAdListener() {
                @Override
                public void onReward(Map map) {
                    if (listener != null) {
                        listener.onReward(map);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                    currentAd = null;
                }

                @Override
                public void onRewardedVideoAdFailed(GalnovioAdError errorMsg) {
                    // Only the last pending load may report failure. With three ads loading, the
                    // third failure reports, with that ad's error. If any ad loaded earlier, the
                    // round is already closed and failures stay silent.
                    ad.loading = false;
                    if (!isAdLoading()) {
                        if (loading) {
                            if (listener != null) {
                                listener.onRewardedVideoAdFailed(errorMsg);
                            }
                            if (loading) {
                                loading = false;
                            }
                        }
                    }

                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    // The first success in a round reports loaded and closes the round. Later
                    // successes only clear their own flag.
                    ad.loading = false;
                    log.infoLog("激励视频加载成功");
                    if (loading) {
                        if (listener != null) {
                            listener.onRewardedVideoAdLoaded();
                        }
                        loading = false;
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked() {
                    if (listener != null) {
                        listener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd() {
                    if (listener != null) {
                        listener.onRewardedVideoAdPlayEnd();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(GalnovioAdError errorMsg) {
                    if (listener != null) {
                        listener.onRewardedVideoAdPlayFailed(errorMsg);
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(Map map) {
                    if (listener != null) {
                        listener.onRewardedVideoAdPlayStart(map);
                    }
                }
            });

        }
    }

    /**
     * The reward ads' flags are checked first. The interstitial's flag counts only when an
     * interstitial has been set.
     */
    private boolean isAdLoading() {
        boolean isLoading = false;
        for (GalnovioRewardAd ad : rewardAds) {
            if (ad.loading) {
                isLoading = true;
                break;
            }
        }
        if (!isLoading && interstitialAd != null) {
            isLoading = interstitialLoading;
        }
        return isLoading;
    }

    public boolean isAdReady() {
        boolean isReady = false;
        for (GalnovioRewardAd ad : rewardAds) {
            if (ad.isAdReady()) {
                isReady = true;
                break;
            }
        }
        if (!isReady && interstitialAd != null) {
            isReady = interstitialAd.isAdReady();
        }
        return isReady;

    }

    public void load() {
        // Calling load while a round is open fails at once with code -1 and leaves that round
        // running.
        if (loading) {
            if (listener != null) {
                listener.onRewardedVideoAdFailed(new GalnovioAdError("-1", "rewardmanager is loading"));
            }
            return;
        }
        loading = true;
        // If an ad is already ready, the round closes early, but only when a listener is set. The
        // loads below still run, and their results then come back without a report.
        if (isAdReady()) {
            if (listener != null) {
                loading = false;
                listener.onRewardedVideoAdLoaded();
            }
        }
        for (GalnovioRewardAd ad : rewardAds) {
            // Ready ads are kept as they are, except currentAd, which is reloaded even when ready.
            if ((currentAd == null || !ad.equals(currentAd)) && ad.isAdReady()) {
                continue;
            }
            ad.loading = true;
            ad.load();
        }
        // The interstitial reloads when the last show used it or when it is not ready.
        if (interstitialAd != null && (preferInterstitial || !interstitialAd.isAdReady())) {
            interstitialLoading = true;
            interstitialAd.load();
        }


    }

    public void setAdListener(GalnovioRewardAdListener listener) {
        this.listener = listener;
    }


    /**
     * A null id, or one made only of x, is ignored. Any other id replaces the earlier
     * interstitial.
     */
    public void setInterstitialPlacementId(String placementId) {
        if (placementId==null||placementId.matches("[x]{1,}")) {
            return;
        }
        interstitialAd = new GalnovioInterstitialAd(context, placementId);
        // Reward mode makes the base class report rewarded-ad events for this interstitial.
        interstitialAd.setRewardAd(true);
        interstitialAd.setAdListener(new GalnovioInterstitialAdListener() {
            @Override
            public void onInterstitialAdClicked() {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onInterstitialAdClose() {
                // An interstitial has no reward callback, so closing it grants the reward with the
                // params saved at show. This happens only when a listener is set.
                if (listener != null) {
                    GalnovioEvents.onRewardedAdReward(scene, rewardParams);
                    listener.onReward(rewardParams);
                    listener.onRewardedVideoAdClosed();
                }
                currentAd = null;
            }

            @Override
            public void onInterstitialAdLoadFail(GalnovioAdError errorMsg) {
                interstitialLoading = false;
                if (!isAdLoading()) {
                    if (loading) {
                        if (listener != null) {
                            listener.onRewardedVideoAdFailed(errorMsg);
                        }
                        loading = false;
                    }
                }
            }

            @Override
            public void onInterstitialAdLoaded() {
                log.infoLog("插屏视频加载成功");
                if (loading) {
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                    loading = false;
                }
                interstitialLoading = false;
            }

            @Override
            public void onInterstitialAdShow(Map map) {
                // The map is written to here, so it must be mutable and non-null.
                rewardParams = map;
                rewardParams.put("is_iv", true);
                if (listener != null) {
                    listener.onRewardedVideoAdPlayStart(map);
                }
            }

            @Override
            public void onInterstitialAdVideoEnd() {

            }

            @Override
            public void onInterstitialAdVideoError(GalnovioAdError errorMsg) {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayFailed(errorMsg);
                }
            }

            @Override
            public void onInterstitialAdVideoStart() {

            }
        });
    }

    /**
     * Picks the ready reward ad with the highest ecpm, keeping the first on a tie. For example,
     * with 1.5 and 2.0 the 2.0 ad is chosen. currentAd left from a show that has not closed is
     * also compared while it is still ready.
     */
    public void show(Activity activity, String scene) {
        // Kept for the reward event that is sent when the interstitial closes.
        this.scene = scene;
        if (currentAd != null && !currentAd.isAdReady()) {
            currentAd = null;
        }
        for (GalnovioRewardAd ad : rewardAds) {
            if (ad.isAdReady()) {
                if (currentAd == null || currentAd.getEcpm() < ad.getEcpm()) {
                    currentAd = ad;
                }
            }
        }
        // The interstitial wins only with a strictly higher ecpm or when no reward ad is ready. At
        // 3.0 against 2.0 it is shown; at 2.0 against 2.0 the reward ad is shown.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            if (currentAd == null || interstitialAd.getEcpm() > currentAd.getEcpm()) {
                preferInterstitial = true;
                interstitialAd.show(activity, scene);
                return;
            }
        }
        preferInterstitial = false;
        if (currentAd != null) {
            currentAd.show(activity, scene);
        } else {
            currentAd = null;
            if (listener != null) {
                // Nothing is ready, so the listener gets a play failure with code -1, not a load
                // failure.
                listener.onRewardedVideoAdPlayFailed(new GalnovioAdError("-1", "rewardmanager is not ready"));
            }
        }
    }
}
