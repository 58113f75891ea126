package mobi.oneway.export.Ad;

import android.content.Context;

/**
 * Stand-in for the Oneway SDK's entry point, which cannot be had here. configure records the
 * publish id it was given; setDebugMode does nothing here. It also holds the settings of the
 * stand-in ads: whether a load or show fails, which a run or a test may change.
 */
public class OnewaySdk {
    public static String publishId;

    public static boolean failLoad;
    public static boolean failShow;

    public static void configure(Context appContext, String id) {
        publishId = id;
    }

    public static void setDebugMode(boolean debug) {
    }
}
