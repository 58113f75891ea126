/*
 * Maps the generic event callbacks onto GDTAction and ActionUtils. init splits the configured
 * value into two parts and initialises GDTAction with the CHANNEL_TENCENT channel type and the
 * given channel. Three callbacks reach the SDK: a rewarded-ad impression logs "REGISTER", resume
 * logs "START_APP", and a user level update is forwarded. Every other override only calls the base
 * implementation. Each override calls super first, so base behaviour runs before any SDK call.
 */
package com.milefen.gaming.events.adapter.dmp;

import android.content.Context;
import android.util.Log;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;
import com.milefen.gaming.events.adapter.EventAdapter;

import java.util.Map;

public class EventAdapterDmp extends EventAdapter {
    private static final String TAG = "EventAdapterDmp";

    @Override
    public void init(Context context, String appId, String channel) {
        super.init(context, appId, channel);
        // split drops trailing empty parts. So "key#id" gives two parts, "key#" gives one and
        // fails the check, and "a#b#c" passes with "c" ignored. A null appId throws
        // NullPointerException here.
        String[] gdtAppKeyAndID = appId.split("#");
        if (gdtAppKeyAndID.length < 2)
            throw (new IllegalAccessError(
                    "config.properties have some errors please connect acme's buisness"));
        // Logs only the first part; the second part never reaches the log.
        Log.i(TAG, "init: " + gdtAppKeyAndID[0]);
        GDTAction.init(context, gdtAppKeyAndID[0], gdtAppKeyAndID[1],
                ChannelType.CHANNEL_TENCENT, channel);
    }

    @Override
    public void onEvent(String eventName, Map<String, Object> params) {
        super.onEvent(eventName, params);
    }

    @Override
    public void onInterstitialAdClicked(String adName) {
        super.onInterstitialAdClicked(adName);
    }

    @Override
    public void onInterstitialAdImpression(String adName) {
        super.onInterstitialAdImpression(adName);
    }

    @Override
    public void onInterstitialImageAdClicked(String adName) {
        super.onInterstitialImageAdClicked(adName);
    }

    @Override
    public void onInterstitialImageAdImpression(String adName) {
        super.onInterstitialImageAdImpression(adName);
    }

    @Override
    public void onLevelFailed(String levelId) {
        super.onLevelFailed(levelId);
    }

    @Override
    public void onLevelPassed(String levelId) {
        super.onLevelPassed(levelId);
    }

    @Override
    public void onLevelStart(String levelId) {
        super.onLevelStart(levelId);
    }

    @Override
    public void onRewardedAdClicked(String placementId) {
        super.onRewardedAdClicked(placementId);
    }

    @Override
    public void onRewardedAdImpression(String placementId) {
        super.onRewardedAdImpression(placementId);
        GDTAction.logAction("REGISTER");
    }

    @Override
    public void onRewardedAdReward(String placementId) {
        super.onRewardedAdReward(placementId);
    }

    @Override
    public void onSplashAdClicked() {
        super.onSplashAdClicked();
    }

    @Override
    public void onSplashAdImpression() {
        super.onSplashAdImpression();
    }

    @Override
    public void onUpdateUserLevel(int level) {
        super.onUpdateUserLevel(level);
        ActionUtils.onUpdateLevel(level);
    }

    @Override
    public void onResume() {
        super.onResume();
        GDTAction.logAction("START_APP");
    }
}
