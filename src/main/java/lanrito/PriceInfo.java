/*
 * Parses one waterfall entry of the bid reply and orders entries by their sort position. parse
 * fills only price, the two ids and sort; prevPrice and nextPrice stay 0 until set elsewhere, and
 * isHighest reads prevPrice.
 */
package lanrito;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the bid reply's "wf" array: a waterfall source's price, keyed by the bid id
 * (tpBidId) and ad source id. Entries sort by their waterfall position; a price of 0 is
 * estimated from the neighbouring prices prevPrice (above) and nextPrice (below).
 */
public final class PriceInfo implements Comparable<PriceInfo> {
    public double price;
    public double prevPrice;
    public double nextPrice;
    public String tpBidId;
    public String adSourceId;
    /**
     * Package-private waterfall position; a missing "sort" parses as 0, so such an entry sorts
     * ahead of any positive position.
     */
    int sort;

    /**
     * The head of the waterfall has no price above it.
     */
    public final boolean isHighest() {
        // An exact comparison: any nonzero prevPrice, however small, means not highest, and a
        // freshly parsed entry always counts as highest.
        return prevPrice == 0;
    }

    @Override
    public int compareTo(PriceInfo other) {
        // Ascending, so sort 1 comes before sort 3; equal positions compare as 0.
        return Integer.compare(sort, other.sort);
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static PriceInfo parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            PriceInfo priceInfo = new PriceInfo();
            priceInfo.adSourceId = json.optString("ad_source_id");
            priceInfo.tpBidId = json.optString("tp_bid_id");
            // A missing or non-numeric price parses as 0.
            priceInfo.price = json.optDouble("price", 0);
            priceInfo.sort = json.optInt("sort");
            return priceInfo;
        } catch (JSONException e) {
            return null;
        }
    }
}
