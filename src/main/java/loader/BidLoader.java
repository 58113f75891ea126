/*
 * Holds one source, its ad format and its network adapter for a bid round, and turns them into the
 * JSON object that the request's "loaders" array carries. Subclasses change the key through
 * getKeySuffix or add fields by overriding toRequestJson.
 */
package loader;

import com.anythink.core.api.c_2;

import org.json.JSONException;
import org.json.JSONObject;

import model.BidSource;

/**
 * Bids for one source in a round. Its entry in the bid request names the source by network type
 * and key suffix, which the reply's bids echo.
 */
public abstract class BidLoader {
    protected final String format;
    protected final BidSource bidSource;
    protected final c_2 networkSDK;

    protected BidLoader(String format, BidSource bidSource, c_2 networkSDK) {
        this.format = format;
        this.bidSource = bidSource;
        this.networkSDK = networkSDK;
    }

    /**
     * The default key is the ad source id, so "key" and "ad_source_id" match unless a subclass
     * overrides this.
     */
    public String getKeySuffix() {
        return bidSource.getAdSourceId();
    }

    public JSONObject toRequestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("network_type", bidSource.getNetworkType());
        json.put("key", getKeySuffix());
        json.put("ad_source_id", bidSource.getAdSourceId());
        // A null unit id is dropped by put, so the key is then absent.
        json.put("unit_id", bidSource.getUnitId());
        json.put("format", format);
        // Loaders built without an adapter, such as DirectBidLoader, send no network_name.
        if (networkSDK != null) {
            json.put("network_name", networkSDK.getNetworkName());
        }
        return json;
    }
}
