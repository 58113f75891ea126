package mobi.oneway.export.Ad;

import android.content.Context;

/**
 * Stand-in for the Oneway SDK's entry point, which cannot be had here. configure and setDebugMode
 * only record what they were given. It also holds the settings of the stand-in ads: how long a
 * load or show takes (0, the default, answers on the main looper's next pass) and whether it
 * fails, which a run or a test may change.
 */
public class OnewaySdk {
    public static Context context;
    public static String publishId;
    public static boolean debugMode;

    public static long delayMillis = 0;
    public static boolean failLoad;
    public static boolean failShow;

    public static void configure(Context appContext, String id) {
        context = appContext;
        publishId = id;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
