/*
 * Reads identity details of the running app from its Context and PackageManager; every lookup
 * happens on each call and nothing is cached.
 */
package util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * The app's package, version, label and process name.
 */
public class AppInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package data only; NameNotFoundException yields null,
            // which the version getters turn into null and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // getLongVersionCode packs versionCodeMajor into the high 32 bits; the int cast keeps only
        // the low versionCode part.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The name of the current process; the package name when the system does not tell it.
     */
    public static String getProcessName(Context context) {
        // From Android P on, the system reports the name directly; the null check still lets a
        // missing name reach the fallback below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Application.getProcessName() != null) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Otherwise the running processes are scanned for this process's pid; a null list, or no
        // match, leaves the package name as the answer.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
