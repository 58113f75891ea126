/*
 * Keeps two process-wide maps for bidding, reached through a lazily created singleton. The first
 * holds bid responses under a key the caller chooses, and the second holds price estimates keyed
 * by tpBidId and ad source id. A response with network type 66 is also written as JSON to
 * BidCacheStore when put and deleted there when removed. getBidResponse reads it back into memory
 * when the in-memory map misses it. LanriToLoader writes the price estimates after parsing the
 * server's wf list, and getPrice, findPriceInfo and updatePrice read or adjust them.
 */
package lanrito;

import android.text.TextUtils;

import com.anythink.core.api.s_2;
import com.anythink.core.common.b.f_2;
import com.anythink.core.common.b.i_2;

import java.util.concurrent.ConcurrentHashMap;

import model.BidResponse;
import model.BidSource;
import util.BidCacheStore;

public final class BidPriceCache {
    /**
     * LanriToLoader looks entries up here by the bid source's ad source id.
     */
    ConcurrentHashMap<String, BidResponse> bidResponses = new ConcurrentHashMap<>();
    private s_2 sdkService;
    ConcurrentHashMap<String, PriceInfo> priceInfos = new ConcurrentHashMap<>(5);

    private static BidPriceCache instance;

    private BidPriceCache() {

    }

    /**
     * Synchronized so that concurrent first calls share one instance instead of each creating its
     * own.
     */
    public static synchronized BidPriceCache getInstance() {
        if (instance == null) {
            instance = new BidPriceCache();
        }

        return instance;
    }

    /**
     * Returns 0 when the source, its response or the matching price entry is missing; the lookup
     * uses the source's own ad source id.
     */
    public final double getPrice(BidSource bidSource) {
        double price = 0;
        if (bidSource != null) {
            BidResponse bidResponse = bidSource.getBidResponse();
            if (bidResponse != null) {
                PriceInfo priceInfo = getPriceInfo(bidResponse.tpBidId, bidSource.getAdSourceId());
                if (priceInfo != null) {
                    price = priceInfo.price;
                }
            }
        }
        return price;
    }

    public final PriceInfo getPriceInfo(String tpBidId, String adSourceId) {
        // The key is tpBidId + "_" + adSourceId, for example "a" and "b" give "a_b".
        return priceInfos.get(tpBidId + "_" + adSourceId);
    }

    public final void removeBidResponse(String key, int networkType) {
        bidResponses.remove(key);
        if (networkType == 66) {
            BidCacheStore.remove(i_2.d().B(), f_2.h, key);
        }
    }

    public final void putPriceInfo(String tpBidId, String adSourceId, PriceInfo info) {
        priceInfos.put(tpBidId + "_" + adSourceId, info);
    }

    public final void putBidResponse(String key, BidResponse bidResponse) {
        bidResponses.put(key, bidResponse);
        if (bidResponse.networkType == 66) {
            BidCacheStore.put(i_2.d().B(), f_2.h, key, bidResponse.toJsonString());
        }
    }

    /**
     * Has no effect when there is no entry. isHighest() is read before nextPrice is overwritten.
     * If it was true, the price stays at Integer.MAX_VALUE; otherwise it becomes the midpoint, so
     * prevPrice 6 with a new price of 4 gives 5.
     */
    public final void updatePrice(BidSource bidSource, double price) {
        if (bidSource != null) {
            PriceInfo priceInfo = findPriceInfo(bidSource);
            if (priceInfo != null) {
                boolean isHighest = priceInfo.isHighest();
                priceInfo.nextPrice = price;
                if (isHighest) {
                    priceInfo.price = Integer.MAX_VALUE;
                } else {
                    priceInfo.price = (priceInfo.prevPrice + priceInfo.nextPrice) / 2;
                }
            }
        }
    }

    public final s_2 getService() {
        return this.sdkService;
    }

    public final PriceInfo findPriceInfo(BidSource bidSource) {
        PriceInfo info = null;
        if (bidSource != null && bidSource.getBidResponse() != null) {
            // The key uses the response's ad source id, not the source's own.
            info = getPriceInfo(bidSource.getBidResponse().tpBidId, bidSource.getBidResponse().adSourceId);
        }
        return info;
    }

    /**
     * An in-memory miss for network type 66 falls back to the persisted JSON. A parsed result is
     * put back into the map so later calls skip the store, while other network types just return
     * null.
     */
    public final BidResponse getBidResponse(String key, int networkType) {
        BidResponse bidResponse = bidResponses.get(key);
        if (bidResponse == null) {
            if (networkType == 66) {
                // A missing or empty stored string skips parsing and leaves the result null.
                String jsonString = BidCacheStore.get(i_2.d().B(), f_2.h, key, "");
                if (!TextUtils.isEmpty(jsonString)) {
                    bidResponse = BidResponse.parse(jsonString);
                }

                if(bidResponse != null) {
                    bidResponses.put(key, bidResponse);
                }
            }
        }
        return bidResponse;
    }

    public final void removePriceInfo(String tpBidId, String adSourceId) {
        priceInfos.remove(tpBidId + "_" + adSourceId);
    }
}
