/*
 * Thin static facade over BidCacheStore for string values in named preference files.
 */
package app.prefs;

import android.content.Context;

import util.BidCacheStore;

/**
 * String values in a named preferences file.
 */
public class Prefs {

    public static String getString(Context context, String prefsName, String key) {
        // Passes null as the fallback value for a key that is not stored.
        return BidCacheStore.get(context, prefsName, key, null);
    }

    public static boolean putString(Context context, String prefsName, String key, String value) {
        // Returns BidCacheStore.put's result unchanged.
        return BidCacheStore.put(context, prefsName, key, value);
    }
}
