package installtrace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the install-trace SDK, which cannot be had here. It answers with the install
 * parameters that a run or a test gave it through setInstallParams, and with onError when it has
 * none.
 */
public class InstallTrace {
    private static Context context;
    private static String installParams;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setInstallParams(String params) {
        installParams = params;
    }

    public static void requestInstall(InstallListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null) {
                listener.onError(-1, "not initialized");
            } else if (installParams == null) {
                listener.onError(404, "no install parameters");
            } else {
                listener.onInstall(new InstallData(installParams));
            }
        });
    }
}
