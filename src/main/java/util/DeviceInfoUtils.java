/*
 * Collects device identifiers and properties from a Context, falling back to null or a substitute
 * when a value is unavailable. init stores the application context, which only getLanguage uses;
 * every other method works on the Context it is given. Phone-state values are checked against
 * READ_PHONE_STATE first, and a SecurityException still yields null.
 */
package util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Device identifiers and properties. A value that needs a permission the app lacks, or that the
 * system refuses, comes back null.
 */
public class DeviceInfoUtils {
    /**
     * Null until init runs; getLanguage then falls back to the JVM default locale.
     */
    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    /**
     * The IMEI where the app may read it, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        // From Android 10 on, ordinary apps are refused the IMEI, so this normally ends with the
        // Android id.
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    public static String getLanguage() {
        Locale locale = appContext != null
                ? appContext.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        // Language and country joined by a dash, for example "en-US"; a locale without a country
        // gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge size classes count as tablets; small and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Falls back to an all-zero metrics object rather than null.
        return metrics != null ? metrics : new DisplayMetrics();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static boolean canReadPhoneState(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Without the permission, the telephony service is not consulted at all.
        if (!canReadPhoneState(context) || telephony(context) == null) return null;
        try {
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        if (!canReadPhoneState(context) || telephony(context) == null) return null;
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Google advertising id, read through Play services when the app bundles them and the
     * call is made off the main thread; null otherwise.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Resolved by reflection so the app runs without Play services; getAdvertisingIdInfo
            // is a blocking static call, hence the null receiver below.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            // getId is looked up on the runtime class of the returned info object.
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getModel(Context context) {
        // Reads Build.MODEL, which is fixed for the device.
        return Build.MODEL;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = telephony(context);
        // With no telephony service, this gives null instead of an operator name.
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    /**
     * The system's HTTP user agent; no WebView is made, so any thread may call it.
     */
    public static String getUserAgent(Context context) {
        // The property can be unset, in which case this returns null.
        return System.getProperty("http.agent");
    }
}
