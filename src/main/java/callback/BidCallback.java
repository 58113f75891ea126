/*
 * Contract through which a bid loader reports a finished round; BidExample treats onFinish as the
 * one signal that the round is over.
 */
package callback;

import java.util.List;

import model.BidSource;

/**
 * Gets the end of one bidding round, once: onSuccess with the winning sources (when there are
 * any), then onFailure with the failed ones, then onFinish.
 */
public interface BidCallback {
    void onSuccess(List<BidSource> successBids);

    void onFailure(List<BidSource> failedBids);

    void onFinish();
}
