/*
 * Starts the ad networks and offers static helpers to the ad classes. init stores the context in a
 * static field and reads the ad type from GalnovioAdapterManager. For OPENUNION or TOPON it starts
 * that network, and in every case it then starts AdCore. Network SDKs and adapters are called
 * through reflection, and their exceptions are caught and logged or printed, not thrown.
 * initAdCore and getValueFromKey read the stored context, so init has to run before them.
 */
package com.milefen.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.galnovio.topono.AdapterTopon;
import com.milefen.adsdk.adapter.GalnovioAdapterManager;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioEvents;

import java.lang.reflect.Method;

import adcore.AdCore;

public class GalnovioAdSDK {

    /**
     * Set only by init, and null until then.
     */
    private static Context appContext;


    private static void initAdCore() {
        AdCore.getInstance().init(appContext);
    }

    /**
     * init and setChannel are static methods of ATSDK called through reflection. They share one
     * try block, so if init throws, setChannel never runs. The channel comes from
     * GameSDK.getChannel().
     */
    private static void initTopon(Context context, String appid, String appKey) {
        try {
            Class sdkClass = ATSDK.class;
            Method method = sdkClass.
                    getMethod("init", Context.class, String.class, String.class);
            method.invoke(null, context, appid, appKey);

            method = sdkClass.getMethod("setChannel", String.class);
            method.invoke(null, GameSDK.getChannel());
        } catch (Exception e) {
            //AD sdk not exist
            if (e.getClass() == ClassNotFoundException.class) {
                return;
            }
            e.printStackTrace();

        }
    }

    /**
     * Calls the public GalnovioEvents method named event that takes one String, on a new instance.
     * GalnovioEvents needs a public no-arg constructor. Every failure is printed, never thrown.
     */
    static void invokeEvent(String event, String scene) {
        try {
            Class eventsClass = GalnovioEvents.class;
            Method method = eventsClass.getMethod(event, String.class);
            method.invoke(eventsClass.getConstructor().newInstance(), scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppName() {
        return GameSDK.getAppName();
    }


    /**
     * Reads a string from the app's manifest meta-data. The result is "" when the key is absent,
     * when the manifest has no meta-data (the null bundle throws, and the exception is caught) or
     * when init has not yet stored a context.
     */
    public static String getValueFromKey(String key) {
        String value = "";
        try {
            PackageManager pm = appContext.getPackageManager();
            //获取包管理器
            ApplicationInfo ai = pm.getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            //获取应用信息
            Bundle bundle = ai.metaData;
            //获取放置在meta中的数据
            value = bundle.getString(key,"");
            //获取Key对应的Value值
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * appContext is assigned first because initAdCore and getValueFromKey read it. If the ad type
     * is neither OPENUNION nor TOPON, only AdCore is started.
     */
    public static void init(Context context, String appid, String appKey) {
        appContext = context;
        if (GalnovioAdapterManager.getInstance(context).currentAdType() == GalnovioAdapterManager.GalnovioAdType.OPENUNION) {
            initOpenUnionSDK(context);
        } else if (GalnovioAdapterManager.getInstance(context).currentAdType() == GalnovioAdapterManager.GalnovioAdType.TOPON) {
            initTopon(context, appid, appKey);
        }
        initAdCore();
    }

    /**
     * The adapter is looked up by name, so an absent adapter ends quietly. The app id comes from
     * the manifest key GALNOVIO_OPPO_APPID and is "" if that key is missing.
     */
    public static void initAdOvhSDK(Context context) {
        try {
            Class adapterClass = Class.forName("com.galnovio.ovhadapter.AdapterOVH");
            Method initMethod = adapterClass.
                    getMethod("initSDK", Context.class, String.class);
            initMethod.invoke(null, context,  getValueFromKey("GALNOVIO_OPPO_APPID"));
        } catch (Exception e) {
            //AD sdk not exist
            if (e.getClass() == ClassNotFoundException.class) {
                return;
            }
            Log.e("GalnovioSDK", "initAdOvhSDK: ",e );
        }
    }

    /**
     * Loads the OpenUnion adapter class by name and calls its static initSDK with the app id from
     * the adapter manager's ad config. An absent class returns quietly, and any other failure is
     * logged under the tag GalnovioSDK.
     */
    public static void initOpenUnionSDK(Context context) {
        try {
            Class adapterClass = Class.forName("com.galnovio.openunionadapter.AdapterOpenUnion");
            Method initMethod = adapterClass.
                    getMethod("initSDK", Context.class, String.class);
            initMethod.invoke(null, context, GalnovioAdapterManager.getInstance(context)
                                             .getAdConfig().getAppid());
        } catch (Exception e) {
            //AD sdk not exist
            if (e.getClass() == ClassNotFoundException.class) {
                return;
            }
            Log.e("GalnovioSDK", "initOpenUnionSDK: ", e);
        }
    }

    /**
     * Passes the flag to AdapterTopon's static setNetworkLogDebug through reflection. Failures are
     * only printed.
     */
    public static void setNetworkLogDebug(boolean debug) {
        try {
            Class adapterClass = AdapterTopon.class;
            Method method = adapterClass.getMethod("setNetworkLogDebug", boolean.class);
            method.invoke(null, debug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
