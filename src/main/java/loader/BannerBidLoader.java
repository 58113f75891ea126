/*
 * Banner loader: builds its request entry exactly as the base loader does and also exposes the
 * source's unit id.
 */
package loader;

import android.content.Context;

import com.anythink.core.api.c_2;

import model.BidSource;

/**
 * Bids for a banner source of a network whose SDK is on the device.
 */
public class BannerBidLoader extends BidLoader {

    public BannerBidLoader(Context context, String format, BidSource bidSource, c_2 networkSDK) {
        super(format, bidSource, networkSDK);
    }

    public String getUnitId() {
        return bidSource.getUnitId();
    }
}
