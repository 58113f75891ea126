/*
 * Passes the application to InstallTrace.init so that the install-trace SDK is set up.
 */
package share;

import android.app.Application;

import installtrace.InstallTrace;

/**
 * Sets up the install-trace SDK, through which an invited install finds its inviter.
 */
public class ShareTraceHelper {

    public static void configure(Application application) {
        InstallTrace.init(application);
    }
}
