/*
 * Gson model for one ad network entry: network_id maps to networkId, which stays 0 when the key is
 * absent.
 */
package ads;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the heartbeat's "ad_networks".
 */
public class AdNetworkConfig {
    @SerializedName("network_id")
    private int networkId;

    public int getNetworkId() {
        return networkId;
    }

    @Override
    public String toString() {
        return "AdNetworkConfig{networkId=" + networkId + "}";
    }
}
