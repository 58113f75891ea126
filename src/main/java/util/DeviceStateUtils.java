/*
 * Reports whether developer options are on, reading the global setting afresh on every call.
 */
package util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device state that the server requests carry ("ie").
 */
public class DeviceStateUtils {

    /**
     * True when the developer options are switched on in the device's settings.
     */
    public static boolean isEnabled(Context context) {
        // A missing setting counts as 0, so a device whose setting was never written reports
        // false.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }
}
