/*
 * Wraps TextUtils.isEmpty so null and zero-length strings count as empty, and isValid is the same
 * test; a key of only spaces still passes.
 */
package util;

import android.text.TextUtils;

/**
 * Checks of placement keys and other strings.
 */
public class PlacementKeys {

    public static boolean isEmpty(CharSequence value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Any non-empty key.
     */
    public static boolean isValid(String placement) {
        return isNotEmpty(placement);
    }
}
