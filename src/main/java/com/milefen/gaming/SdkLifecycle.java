/*
 * Keeps one instance, made by init, that holds three timestamps and sends a report for each
 * lifecycle call. The launch time is fixed at construction, while onForeground and onBecomeActive
 * move their own stamps, from which onBackground and onResignActive then measure, so each pair is
 * meant to be called in that order. init must come before getInstance or activate is used.
 */
package com.milefen.gaming;

import android.content.Context;

import com.milefen.gaming.analytics.EventReport;

import app.analytics.EventClient;
import app.analytics.LocalConfigManager;

/**
 * Turns the app's lifecycle into EventReports: launch, foreground and background, becoming active
 * and resigning, termination, and the one activation per install. Background, resign and terminate
 * carry the time spent since their counterpart.
 */
public class SdkLifecycle {
    private static SdkLifecycle instance;

    private final Context context;
    private final EventClient eventClient;
    private final long launchedAt = System.currentTimeMillis();
    /**
     * Both start at launch time, so a background or resign with no earlier foreground or active
     * call measures from launch.
     */
    private long foregroundAt = launchedAt;
    private long activeAt = launchedAt;

    private SdkLifecycle(Context context, EventClient eventClient) {
        this.context = context;
        this.eventClient = eventClient;
    }

    public static void init(Context context, EventClient eventClient) {
        instance = new SdkLifecycle(context, eventClient);
    }

    public static SdkLifecycle getInstance() {
        return instance;
    }

    /**
     * A since of 0 sets no duration; any positive stamp gives now minus that stamp in
     * milliseconds. Example: foreground at 10000 and background at 25000 give 15000.
     */
    private void send(EventReport.EventType type, long since) {
        EventReport report = new EventReport(context, type);
        if (since > 0) {
            report.setDuration(System.currentTimeMillis() - since);
        }
        eventClient.sendEvent(report);
    }

    public void onLaunch() {
        send(EventReport.EventType.Launch, 0);
    }

    public void onForeground() {
        foregroundAt = System.currentTimeMillis();
        send(EventReport.EventType.Foreground, 0);
    }

    public void onBackground() {
        send(EventReport.EventType.Background, foregroundAt);
    }

    public void onBecomeActive() {
        activeAt = System.currentTimeMillis();
        send(EventReport.EventType.BecomeActive, 0);
    }

    public void onResignActive() {
        send(EventReport.EventType.ResignActive, activeAt);
    }

    public void onTerminate() {
        send(EventReport.EventType.Terminate, launchedAt);
    }

    public static boolean isActivated() {
        return LocalConfigManager.getInstance().isActivation();
    }

    /**
     * Sends the Activation report once per install.
     */
    public static void activate() {
        // The flag is set before the report is sent, so later calls return early.
        if (isActivated()) return;
        LocalConfigManager.getInstance().setActivation(true);
        instance.send(EventReport.EventType.Activation, 0);
    }
}
