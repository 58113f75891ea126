/*
 * Shared bookkeeping of one header-bidding round; subclasses send the request through startRequest
 * and end each source through onTimeout and handleBidResult. Each source ends in one of three
 * states set here: failed (own bid cleared, error kept), successful (bid held and written to
 * BidPriceCache) or served from the cache (cached bid held together with this round's error).
 * toJsonArray then reports every source, priced by its bid when it holds one and by its floor
 * price otherwise.
 */
package lanrito;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.BidContext;
import model.BidResponse;
import model.BidResult;
import model.BidSource;

import callback.BidCallback;

/**
 * Base of a header-bidding round: the context, the debug switch, and how a source is marked
 * failed, successful, or served by an unexpired bid cached in BidPriceCache.
 */
public abstract class BidLoaderBase {
    protected BidContext bidContext;
    /**
     * The constructor leaves this false.
     */
    protected boolean debug;

    public BidLoaderBase(BidContext bidContext) {
        this.bidContext = bidContext;
    }

    public abstract void setDebug(boolean debug);

    protected abstract void onTimeout();

    protected abstract void startRequest(BidCallback callback);

    protected abstract void handleBidResult(BidSource bidSource, BidResult bidResult, long timeConsuming);

    protected void setFailed(BidSource bidSource, String errorMsg, long timeConsuming) {
        // Clearing the bid makes getPrice fall back to the source's own floor price, so a failed
        // source still reports a price in toJsonArray.
        bidSource.setLoadDuration(timeConsuming);
        bidSource.setErrorMsg(errorMsg);
        bidSource.setBidResponse(null);
    }

    /**
     * The bid is cached under the source's ad source id.
     */
    protected void setSuccess(BidSource bidSource, BidResponse bidResponse) {
        // Unlike setFailed, this leaves loadDuration as it was.
        bidSource.setErrorMsg(null);
        bidSource.setBidResponse(bidResponse);
        BidPriceCache.getInstance().putBidResponse(bidSource.getAdSourceId(), bidResponse);
    }

    /**
     * True when the cache holds an unexpired bid for the source; the source then takes
     * that bid and keeps errorMsg, which tells why this round's own bid is missing. An expired bid
     * is dropped from the cache.
     */
    protected boolean hasCachedBid(BidSource bidSource, String errorMsg) {
        BidPriceCache cache = BidPriceCache.getInstance();
        BidResponse cached = cache.getBidResponse(bidSource.getAdSourceId(), bidSource.getNetworkType());
        if (cached == null) {
            return false;
        }
        // isExpired compares against expireAt, so a bid whose expireAt was never set (0) is always
        // treated as expired and removed here.
        if (cached.isExpired()) {
            cache.removeBidResponse(bidSource.getAdSourceId(), bidSource.getNetworkType());
            return false;
        }
        // Holding the cached bid makes getPrice report the cached price.
        bidSource.setBidResponse(cached);
        bidSource.setErrorMsg(errorMsg);
        return true;
    }

    protected JSONArray toJsonArray(List<BidSource> bidSources) throws JSONException {
        JSONArray array = new JSONArray();
        for (BidSource bidSource : bidSources) {
            JSONObject json = new JSONObject();
            json.put("ad_source_id", bidSource.getAdSourceId());
            json.put("network_type", bidSource.getNetworkType());
            // getPrice is used, so a source holding a bid reports the bid price and any other
            // source its floor price.
            json.put("price", bidSource.getPrice());
            json.put("load_duration", bidSource.getLoadDuration());
            // A null message makes JSONObject.put drop the key, so successful sources carry no
            // error_msg at all.
            json.put("error_msg", bidSource.getErrorMsg());
            // tp_bid_id is present only for sources that hold a bid, whether fresh or cached.
            if (bidSource.getBidResponse() != null) {
                json.put("tp_bid_id", bidSource.getBidResponse().tpBidId);
            }
            array.put(json);
        }
        return array;
    }
}
