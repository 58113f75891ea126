/*
 * Answers whether the device has a connected network and what kind it is, both read through one
 * lookup of ConnectivityManager's active network. A missing service or no active network counts
 * the same as being disconnected.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network, as ConnectivityManager reports it.
 */
public class NetworkUtil {

    /**
     * Null when the system gives no ConnectivityManager or when no network is active; both callers
     * treat null as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", another type name, or "NONE" when there is no connection.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
