/*
 * Hands out the OAID that LocalConfigManager holds for the device, either as a return value or
 * through a callback that is called at once on the caller's thread.
 */
package identity;

import android.app.Application;
import android.content.Context;

import app.analytics.LocalConfigManager;

/**
 * The device's OAID. No OAID provider is bundled, so the known value is the one stored earlier,
 * if any; the callback fires either way.
 */
public class IdentifierUtils {

    public interface OaidCallback {
        void OnGetOaid(String oaid);
    }

    public static String getOaid(Context context) {
        return LocalConfigManager.getInstance().getDeviceOaid();
    }

    public static void getIdentifiers(Application application, OaidCallback callback) {
        // A null callback skips the read entirely; otherwise the callback fires before
        // getIdentifiers returns, with whatever getOaid gives.
        if (callback != null) {
            callback.OnGetOaid(getOaid(application));
        }
    }
}
