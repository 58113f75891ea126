package app.prefs;

import android.content.Context;

/**
 * String values in a named preferences file.
 */
public class Prefs {

    public static String getString(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static boolean putString(Context context, String prefsName, String key, String value) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
