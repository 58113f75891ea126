/*
 * Holds one source's bid from the reply and converts it to and from a flat JSON string, so a bid
 * can be stored and read back. toJsonString and parse use the same keys, with placementKey under
 * "placement_id" and loaderKey under "key". expireAt is an absolute time in milliseconds, while
 * cacheExpireMs is a duration.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the bid reply's "data" array. networkType is the source's network type and loaderKey
 * the loader's key suffix, which together find the source the bid belongs to. expireAt is set
 * once the bid is accepted and is kept in the JSON form so a persisted bid still expires.
 */
public class BidResponse extends BidResult {
    public int networkType;
    public String loaderKey;
    public String adSourceId;
    public String tpBidId;
    public String placementKey;
    public String bidToken;
    public double price;
    /**
     * A duration in milliseconds; nothing in this class derives expireAt from it.
     */
    public long cacheExpireMs;
    /**
     * Epoch milliseconds; 0 until set.
     */
    public long expireAt;

    public boolean isExpired() {
        // Expired from the exact millisecond expireAt is reached: with expireAt 1000, a clock of
        // 999 is still valid and 1000 is expired. An unset expireAt of 0 is always expired.
        return System.currentTimeMillis() >= expireAt;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        // put with a null string removes the key, so null fields are absent from the output and
        // read back as empty strings.
        try {
            json.put("network_type", networkType);
            json.put("key", loaderKey);
            json.put("ad_source_id", adSourceId);
            json.put("tp_bid_id", tpBidId);
            json.put("placement_id", placementKey);
            json.put("bid_token", bidToken);
            json.put("price", price);
            json.put("expire_ms", cacheExpireMs);
            json.put("expire_at", expireAt);
            json.put("success", success);
            json.put("err_code", errorCode);
            json.put("err_msg", errorMsg);
        } catch (JSONException e) {
            // put throws only for a NaN or infinite price; the remaining fields are then missing
            // from the returned text.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static BidResponse parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            BidResponse bidResponse = new BidResponse();
            // Missing keys fall back to 0 for numbers, false for success and "" for strings, so an
            // absent err_msg reads back as "" rather than null.
            bidResponse.networkType = json.optInt("network_type");
            bidResponse.loaderKey = json.optString("key");
            bidResponse.adSourceId = json.optString("ad_source_id");
            bidResponse.tpBidId = json.optString("tp_bid_id");
            bidResponse.placementKey = json.optString("placement_id");
            bidResponse.bidToken = json.optString("bid_token");
            bidResponse.price = json.optDouble("price", 0);
            bidResponse.cacheExpireMs = json.optLong("expire_ms");
            bidResponse.expireAt = json.optLong("expire_at");
            bidResponse.success = json.optBoolean("success");
            bidResponse.errorCode = json.optString("err_code");
            bidResponse.errorMsg = json.optString("err_msg");
            return bidResponse;
        } catch (JSONException e) {
            return null;
        }
    }
}
