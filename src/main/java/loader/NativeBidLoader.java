/*
 * Native loader; it adds nothing to the base request entry and passes the source and adapter
 * straight through.
 */
package loader;

import android.content.Context;

import com.anythink.core.api.c_2;

import model.BidSource;

/**
 * Bids for a native source of a network whose SDK is on the device.
 */
public class NativeBidLoader extends BidLoader {

    public NativeBidLoader(Context context, String format, BidSource bidSource, c_2 networkSDK) {
        super(format, bidSource, networkSDK);
    }
}
