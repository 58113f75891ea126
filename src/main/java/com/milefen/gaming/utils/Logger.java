/*
 * Wraps android.util.Log with one tag per instance and a single static flag, set through
 * setLoggable, that every instance checks before writing; the flag starts off, so nothing is
 * logged until it is set.
 */
package com.milefen.gaming.utils;

import android.util.Log;

/**
 * A tag-based wrapper over {@link Log}. One static switch turns every logger on or off. A message is formatted only when arguments are given, so text holding '%'
 * can be logged as it is.
 */
public class Logger {
    /**
     * volatile, so a change made on one thread is seen by loggers on other threads without
     * locking.
     */
    private static volatile boolean loggable = false;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static void setLoggable(boolean enabled) {
        loggable = enabled;
    }

    public boolean isLoggable() {
        return loggable;
    }

    private static String format(String message, Object... args) {
        // Example: format("100%") with no args returns the text as it is, while format("%d%%", 5)
        // gives "5%".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public void debugLog(String message) {
        if (loggable) Log.d(tag, message);
    }

    public void debugLog(String message, Object... args) {
        if (loggable) Log.d(tag, format(message, args));
    }

    public void infoLog(String message) {
        if (loggable) Log.i(tag, message);
    }

    public void infoLog(String message, Object... args) {
        if (loggable) Log.i(tag, format(message, args));
    }

    public void warnLog(String message) {
        if (loggable) Log.w(tag, message);
    }

    public void errorLog(String message) {
        if (loggable) Log.e(tag, message);
    }

    public void errorLog(String message, Throwable throwable) {
        if (loggable) Log.e(tag, message, throwable);
    }

    public void printStackTrace(Throwable throwable) {
        // Written at warn level as one string built by Log.getStackTraceString.
        if (loggable) Log.w(tag, Log.getStackTraceString(throwable));
    }
}
