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
     * The SDK's own "inner" and "inner_use" placements and any non-empty key the game passes.
     */
    public static boolean isValid(String placement) {
        return "inner".equals(placement) || "inner_use".equals(placement) || isNotEmpty(placement);
    }
}
