/*
 * Writes one info line per bid token, carrying the app's package name and the placement key. init
 * must run before log, since log uses the logger without a null check.
 */
package tracking;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

/**
 * Records each bid token that a direct (network type 66) source bids with for a splash placement.
 */
public final class BidLogger {
    private static Logger logger;

    public static synchronized void init() {
        // The synchronized check keeps repeated init calls from creating a second logger.
        if (logger == null) {
            logger = new Logger("BidLogger");
        }
    }

    public static void log(Context context, String placementKey, String bidToken) {
        logger.infoLog("%s placement %s bid token %s", context.getPackageName(), placementKey, bidToken);
    }
}
