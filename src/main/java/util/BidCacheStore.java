/*
 * Stores string values in private SharedPreferences files named by the caller, writing
 * synchronously.
 */
package util;

import android.content.Context;

/**
 * String values kept in a named preferences file, so that they outlive the process.
 */
public class BidCacheStore {

    public static boolean put(Context context, String prefsName, String key, String value) {
        // commit blocks until the value is written and returns whether it succeeded; a null value
        // removes the key.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String get(Context context, String prefsName, String key, String defValue) {
        // Returns defValue for a missing key; a non-string value under the key throws
        // ClassCastException.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void remove(Context context, String prefsName, String key) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
