/*
 * Request entry for a source bid without a network adapter: the base fields without network_name,
 * plus app_id.
 */
package loader;

import org.json.JSONException;
import org.json.JSONObject;

import model.BidSource;

/**
 * Bids for a direct source (network type 66), which needs no network SDK; the request names the
 * mediation app it bids for.
 */
public class DirectBidLoader extends BidLoader {
    private final String appId;

    public DirectBidLoader(String format, BidSource bidSource, String appId) {
        super(format, bidSource, null);
        this.appId = appId;
    }

    @Override
    public JSONObject toRequestJson() throws JSONException {
        JSONObject json = super.toRequestJson();
        // Added after the base fields; a null appId leaves app_id out.
        json.put("app_id", appId);
        return json;
    }
}
