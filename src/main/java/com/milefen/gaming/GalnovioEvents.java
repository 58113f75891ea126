/*
 * Records game, ad, level, payment and user-journey events and sends each one to up to three
 * places: the Umeng agents (MobclickAgent and UMGameAgent), the EventClient uploader as
 * EventTracker objects, and an optional EventAdapterGroup. initUmeng must run first, because it
 * stores the shared Context and uploader that nearly every other method uses, and it builds the
 * adapter group only if adapterParams was filled beforehand. Payloads come from buildBaseParams
 * (user id, level, place) and addDefaultParams (duration, launch count). The ad methods add
 * persisted counters and revenue totals read from LocalConfigManager. Level state set by
 * onLevelStart lives in static fields and is folded into later payloads.
 */
package com.milefen.gaming;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.events.adapter.EventAdapterGroup;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.utils.Logger;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.EventClient;
import app.analytics.LocalConfigManager;
import app.analytics.TrackerIdProvider;
import util.AppInfo;
import util.PlacementKeys;
import util.ResponseChecker;

public class GalnovioEvents {
    /**
     * Read only inside initUmeng, so assigning it after that call has no effect. A null or empty
     * map leaves adapterDispatcher null, and every notify call below is then skipped.
     */
    public static Map<String, String> adapterParams;
    /**
     * Key looked up in a caller's revenue map. Only when it is present do the ad-impression
     * methods compute and attach the running totals kept under the keys that follow. The ad and
     * withdraw payloads all use these same keys, so every destination sees the same names.
     */
    public static String FIELD_KEY_REVENUE = "rev";
    public static String FIELD_KEY_AT_REWARD_TOTAL = "at_rv_t";
    public static String FIELD_KEY_AT_INTERSTITIAL_TOTAL = "at_iv_t";
    public static String FIELD_KEY_IAP_TOTAL = "iap_t";
    public static String FIELD_KEY_REWARD_COUNT_TOTAL = "rv_ct";
    public static String FIELD_KEY_INTERSTITIAL_COUNT_TOTAL = "iv_ct";
    public static String FIELD_KEY_REWARDED_COUNT_TOTAL = "rvd_ct";
    public static String FIELD_KEY_SPLASH_COUNT_TOTAL = "sp_ct";
    public static String FIELD_KEY_SPLASH_TOTAL = "at_sp_t";
    public static final String AD_PLACEMENT_RE_PASSED = "passed";
    public static final String AD_PLACEMENT_RE_DOUBLE = "double";
    public static final String AD_PLACEMENT_RE_OPEN = "open";
    private static Logger logger = new Logger(GalnovioEvents.class.getSimpleName());
    /**
     * Set by initUmeng and passed to every Umeng call, EventTracker and PlacementStats lookup. It
     * is null until that call.
     */
    private static Context context;
    /**
     * Set by initUmeng. Methods call sendEvent on it without a null check, so any event sent
     * before initialization throws NullPointerException.
     */
    private static EventClient eventUploader;
    /**
     * When non-null, it is added as "mediation" to the uploader payload of ad clicks and
     * impressions. Umeng payloads never carry it.
     */
    private static String mediationName;

    /**
     * Null unless initUmeng saw a non-empty adapterParams. Every forwarding call checks for null
     * first.
     */
    private static EventAdapterGroup adapterDispatcher;
    /**
     * Only ever raised, through Math.max in the onLevelStart overloads. Failed and passed levels
     * never change it.
     */
    private static int maxLevel;
    /**
     * Changed only by onLevelStart. buildBaseParams skips it while it is 0, so events sent before
     * the first level start carry no "level" key.
     */
    private static int currentLevel;
    /**
     * Set only by onLevelStart(String). Numeric level starts leave the previous name in place, so
     * that name keeps appearing in later base payloads.
     */
    private static String currentLevelName;

    /**
     * The time value is stored as the user rebate even when uid is null. Only a non-null uid is
     * saved and reported. Umeng and the uploader get the same merged map, in which the caller's
     * w_id and game_t override any base key with the same name.
     */
    public static void ThirdAuth(String uid,int time) {
        Map<String, Object> params = new HashMap<>();
        LocalConfigManager.getInstance().setUserRebate(time);
        if (uid!=null){
            LocalConfigManager.getInstance().setThirdAuth(uid);
            params.put("w_id",uid);
            // game_t is time divided by one million and rounded to four places. For example, time
            // 1234567 gives 1.234567, which is reported as 1.2346.
            params.put("game_t",cutDecimal(time/1000000f,4));
            EventTracker.EventName eventName = EventTracker.EventName.ThirdAuth;
            Map<String, Object> refineParams = buildEventParams(null);
            refineParams.putAll(params);
            MobclickAgent.onEventObject(context, eventName.toString(), refineParams);
            EventTracker event = new EventTracker(context,eventName);
            event.addEventData(refineParams);
            eventUploader.sendEvent(event);
            logger.infoLog("ThirdAuth");
        }else {
            logger.infoLog("uid is null");
        }
    }

    /** 构建基础公共参数。*/
    private static Map<String, Object> buildBaseParams(String place) {
        // Builds a fresh map on every call, so callers may add keys freely. Each field is added
        // only when set: uid when non-zero, level as a string when non-zero, level_name when
        // non-empty, and place when non-empty. With uid 0, level 3 and a null place, the result is
        // {level="3"}.
        Map<String, Object> params = new HashMap<>();
        int uid = LocalConfigManager.getInstance().getReUserId();
        if (uid != 0) {
            params.put("uid", uid);
        }
        if (currentLevel != 0) {
            params.put("level", currentLevel + "");
        }
        if (PlacementKeys.isNotEmpty(currentLevelName)) {
            params.put("level_name", currentLevelName + "");
        }
        if (!TextUtils.isEmpty(place)) params.put("place", place);
        return params;
    }


    /**
     * Copies the caller's map instead of writing into it and treats null as empty. It then adds
     * duration and launch_times, overwriting any caller keys with those names.
     */
    private static Map<String,Object> addDefaultParams(Map params){
        Map<String, Object> refineParams =
                params== null ? new HashMap<>() : new HashMap<>(params);
        refineParams.put("duration", ResponseChecker.getDuration());
        refineParams.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
        return refineParams;
    }

    /**
     * Fires only when the impression count exactly equals the configured RewardedRegisterComplete
     * value (default 1). With the default it fires on the first rewarded impression, and later
     * counts no longer match. It sends Umeng's "__register" event with the tracker id, plus an
     * uploader UserRegister event that carries ad_times.
     */
    private static void sendRegisterEvent(int adTimes) {
        if (adTimes ==GalnovioConfig.getInt("RewardedRegisterComplete",1)){
            Map<String, String> map = new HashMap<>();
            map.put("userid",TrackerIdProvider.getInstance().getTrackerId(context));
            MobclickAgent.onEvent(context,"__register",map);
            EventTracker event = new EventTracker(context,EventTracker.EventName.UserRegister);
            Map<String, Object> params = buildBaseParams(null);
            params.put("ad_times",adTimes);
            event.addEventData(params);
            eventUploader.sendEvent(event);
            logger.infoLog("registerEvent: " + adTimes);
        }
    }

    /**
     * 初始化Umeng统计sdk
     */
    synchronized static void initUmeng(Context context, String umengAppId, String channel, RunMode runMode,EventClient eventClient) {
        // Throws if Umeng is already initialized, so this method must be the only place Umeng is
        // set up and may succeed only once per process. The synchronized modifier makes concurrent
        // callers pass this check one at a time.
        if (UMConfigure.getInitStatus()) {
            throw new IllegalAccessError("请不要自己初始化Umeng");
        }
        // Stored before any Umeng call, so the debug block below and every later event method use
        // this same context and uploader.
        GalnovioEvents.context = context;
        GalnovioEvents.eventUploader = eventClient;
        // Production mode turns Umeng logging off and encryption on. Any other mode does the
        // reverse and, when this class's logger is enabled, logs the device identifiers.
        if (runMode == RunMode.Production) {
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(true);
        } else {
            UMConfigure.setLogEnabled(true);
            UMConfigure.setEncryptEnabled(false);
            if (logger.isLoggable()) {
                String didInfo[] = new String[2];
                // Failures while reading identifiers are swallowed so startup continues. In that
                // case the array is logged with null entries.
                try {
                    if (GalnovioEvents.context != null) {
                        didInfo[0] = DeviceConfig.getDeviceIdForGeneral(GalnovioEvents.context);
                        didInfo[1] = DeviceConfig.getMac(GalnovioEvents.context);
                    }
                } catch (Exception e) {
                }
                logger.infoLog("umeng device id: " + Arrays.toString(didInfo));
                logger.debugLog(String.format("Umeng umid: %s", UMConfigure.getUMIDString(context)));
                logger.debugLog(String.format("Umeng test device info: %s", Arrays.deepToString(UMConfigure.getTestDeviceInfo(context))));
                logger.debugLog(String.format("Umeng device id: %s, mac: %s, android id: %s",
                        DeviceConfig.getDeviceId(context), DeviceConfig.getMac(context), DeviceConfig.getAndroidId(context)));

            }
        }
        // Registers as a phone device with an empty last argument. Process events, the game agent,
        // automatic page collection and uncaught-exception capture are switched on right after.
        UMConfigure.init(context, umengAppId, channel,
                UMConfigure.DEVICE_TYPE_PHONE, "");

        UMConfigure.setProcessEvent(true);
        UMGameAgent.init(context);
        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //自动捕获异常
        MobclickAgent.setCatchUncaughtExceptions(true);

        // adapterParams must be assigned before this call. The group receives the same context and
        // channel that were passed to Umeng.
        if (adapterParams != null && !adapterParams.isEmpty()) {
            logger.infoLog("params: " + adapterParams);
            adapterDispatcher = new EventAdapterGroup(context,channel,adapterParams);
        } else {
            logger.infoLog("params: " + adapterParams);
        }
    }


    /**
     * Builds the Umeng-side payload: the base fields plus duration and launch_times. Many methods
     * send this map to Umeng but send only buildBaseParams to the uploader, where the place
     * travels on the EventTracker itself.
     */
    private static Map<String, Object> buildEventParams(String place) {
        return addDefaultParams(buildBaseParams(place));
    }


    /**
     * 红包场景展示事件。
     */
    public static void bonusShown(String place) {
        // PlacementStats is updated before any reporting, so the count changes even if a later
        // send throws.
        PlacementStats.getInstance(context).incrementReShownCount();
        EventTracker.EventName eventName = EventTracker.EventName.BonusShown;
        MobclickAgent.onEventObject(context, eventName.toString(), buildEventParams(place));
        EventTracker event = new EventTracker(context, eventName, place);
        // The uploader event gets the place through its constructor. Base params are therefore
        // built with a null place, which keeps "place" out of the event data.
        event.addEventData(buildBaseParams(null));
        eventUploader.sendEvent(event);
        logger.infoLog("bonusShown: " + place);
    }


    /**
     * 把浮点数精确到指定的小数点位
     * 5.00000 -->  5.0
     * 5.0123456 --> 5.0123
     */
    public static float cutDecimal(float value, int scale) {
        // new BigDecimal(float) keeps the float's exact binary value, and HALF_UP rounding at the
        // given scale is applied to that value. Converting the result back to float drops trailing
        // zeros.
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 用户进入游戏时触发。
     */
    public static void enterGame() {
        EventTracker.EventName eventName = EventTracker.EventName.EnterGame;
        // Umeng and the uploader share this one map, unlike the ad methods, which build separate
        // maps for each.
        Map<String, Object> params = buildEventParams(null);
        MobclickAgent.onEventObject(context, eventName.toString(), params);
        EventTracker event = new EventTracker(context, eventName);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        logger.infoLog("enterGame");
    }

    /**
     * 进入游戏加载界面
     */
    public static void enterLaunchLoading() {
        EventTracker.EventName eventName = EventTracker.EventName.EnterLoading;
        Map<String, Object> params = buildEventParams(null);
        MobclickAgent.onEventObject(context, eventName.toString(), params);
        EventTracker event = new EventTracker(context, eventName);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        logger.infoLog("enterLoading");
    }

    /**
     * @return 当前游戏关卡
     */
    public static int getCurrentGameLevel() {
        return currentLevel;
    }

    public static String getCurrentLevelName() {
        return currentLevelName;
    }

    /**
     * @return 当前游戏最大关卡
     */
    public static int getMaxGameLevel() {
        return maxLevel;
    }

    public static String getMediationName() {
        return mediationName;
    }

    public static Map getUserDetails() {
        Map<String,Object> map = new HashMap<>();
        // Converts the duration from milliseconds to HH:MM:SS. For example, 3725000 ms is 3725 s,
        // shown as 01:02:05. Hours are not wrapped at 24, so 90000 s shows as 25:00:00.
        long seconds = ResponseChecker.getDuration() / 1000;
        long hour = seconds/3600;
        long minutes = seconds%3600 / 60;
        long second = seconds % 60;
        map.put("duration",String.format("%02d:%02d:%02d", hour, minutes, second));
        map.put("launch_times",LocalConfigManager.getInstance().getLaunchTimes());
        map.put("rewardShownTimes",LocalConfigManager.getInstance().getRewardAdTimes());
        map.put("interstitialShownTimes",LocalConfigManager.getInstance().getInterAdTimes());
        map.put("rewardedTimes",LocalConfigManager.getInstance().getRewardedAdTimes());
        map.put("splashShownTimes",LocalConfigManager.getInstance().getSpCount());
        // The stored IAP total is divided by 100 before rounding, so a stored 1999 is shown as
        // 19.99.
        map.put("iap_total",cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f,4));
        map.put("packageName", AppInfo.getPackageName(GameSDK.getMainContext()));
        map.put("appVersion", AppInfo.getVersionName(GameSDK.getMainContext()));
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("did", GameSDK.getGalnovioDeviceId());
        // The stored install time in epoch milliseconds is formatted in the device's default time
        // zone.
        map.put("installTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(LocalConfigManager.getInstance().getInstallTime())));
        return map;
    }

    /**
     * 红包场景放弃事件。
     */
    public static void giveUpBonus(String place) {
        // PlacementStats is updated in two phases: four updates run before reporting, and
        // updateGiveupCount(false) runs only after the uploader call.
        PlacementStats.getInstance(context).incrementGiveUpCount();
        PlacementStats.getInstance(context).updateSerialOpenCount(true);
        PlacementStats.getInstance(context).updateSerialGiveupCount(false);
        PlacementStats.getInstance(context).incrementTodayGiveupCount();
        EventTracker.EventName eventName = EventTracker.EventName.GiveUpBonus;
        MobclickAgent.onEventObject(context, eventName.toString(), buildEventParams(place));
        EventTracker event = new EventTracker(context, eventName, place);
        event.addEventData(buildBaseParams(null));
        eventUploader.sendEvent(event);
        PlacementStats.getInstance(context).updateGiveupCount(false);
        logger.infoLog("giveUpBonus: " + place);
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, Object> paramMap) {
        logger.debugLog(String.format("onEvent: %s %s", eventId, paramMap));
        // The caller's map is copied, not changed. The defaults added here are what Umeng, the
        // uploader and the adapters all receive.
        Map<String, Object> refineParams = addDefaultParams(paramMap);
        MobclickAgent.onEventObject(context, eventId, refineParams);
        // The uploader receives the event only when the session duration is positive and at most
        // yl_user_event_duration. If that setting is missing, its default of 0 makes the test
        // always false, so only Umeng and the adapters see custom events.
        long duration = ResponseChecker.getSessionDuration();
        // 仅在配置的用户事件时长内上报
        if (duration <= GalnovioConfig.getInt("yl_user_event_duration", 0) && duration > 0) {
            EventTracker event = new EventTracker(context, eventId, null);
            event.addEventData(refineParams);
            eventUploader.sendEvent(event);
        }
        // Adapters are notified whether or not the uploader received the event.
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyEvent(eventId, refineParams);
        }
        logger.infoLog("oneventId: " + eventId + " params: " + refineParams.toString());
    }

    /**
     * 第一次展示红包场景时，触发该事件。
     */
    public static void onFirstBonusSceneShown() {
        EventTracker.EventName eventName = EventTracker.EventName.FirstBonusShown;
        Map<String, Object> params = buildEventParams(null);
        MobclickAgent.onEventObject(context, eventName.toString(), params);
        EventTracker event = new EventTracker(context, eventName);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        logger.infoLog("onFirstRedShown");
    }

    /**
     * 在第一次打开后触发该事件
     */
    public static void onFirstBonusOpen() {
        EventTracker.EventName eventName = EventTracker.EventName.FirstBonusOpen;
        Map<String, Object> params = buildEventParams(null);
        MobclickAgent.onEventObject(context, eventName.toString(), params);
        EventTracker event = new EventTracker(context, eventName);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        logger.infoLog("onFirstRedOpen");
    }

    public static void onInterstitialAdClicked(String place) {
        // Umeng gets the place inside its params. The uploader gets it through setPlace, together
        // with the mediation name when one is set.
        MobclickAgent.onEventObject(context, "yl_ads_interstitial_clicked", buildEventParams(place));
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdInterstitialClicked);
        event.setPlace(place);
        Map<String, Object> params = buildBaseParams(null);
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyInterstitialAdClicked(place);
        }
        logger.infoLog("onInterstitialAdClicked: " + place);
    }

    public static void onInterstitialAdImpression(String place) {
        onInterstitialAdImpression(place,null);
    }
    public static void onInterstitialAdImpression(String place,Map<String, Object> ecpm) {
        // The persisted interstitial counter is increased first, so the reported yl_count and
        // iv_ct already include this impression. For example, the third impression reports 3 for
        // both.
        LocalConfigManager.getInstance().increaseInterAdTimes();
        int interstitialAdImpression = LocalConfigManager.getInstance().getInterAdTimes();
        MobclickAgent.onEventObject(context, "yl_ads_interstitial_imp", buildEventParams(place));
        Map<String, Object> params = buildBaseParams(null);
        params.put("yl_count", interstitialAdImpression);
        // The other ad counters are only read here, to give a snapshot of every ad type alongside
        // this impression.
        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, interstitialAdImpression);
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpCount());
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        // Revenue handling runs only when the caller's map has the "rev" key. Its value must be a
        // Double, because the cast throws ClassCastException for any other type, including Float
        // or Integer.
        if (ecpm !=null){
            if (ecpm.containsKey(FIELD_KEY_REVENUE)) {
                ecpm.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
                // Only the interstitial total grows by this revenue. The reward, IAP and splash
                // totals are only read.
                float at_value = LocalConfigManager.getInstance().addAtInterstitialValue(((Double)ecpm.get(FIELD_KEY_REVENUE)).floatValue());
                ecpm.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(at_value,4));
                ecpm.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f,4));
                ecpm.put(FIELD_KEY_SPLASH_TOTAL,cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(),4));
                // The totals are written into the caller's own map, which is then merged over
                // params. Any caller key with the same name as a counter set above, such as rv_ct,
                // replaces that counter value.
                params.putAll(ecpm);
            }
        }
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdInterstitialImp);
        event.setPlace(place);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyInterstitialAdImpression(place);
        }
        // Runs after all sends and adapter calls.
        LocalConfigManager.getInstance().markActiveNow();
        logger.infoLog("onInterstitialAdImpression: " + place);
    }

    public static void onInterstitialImageAdClicked(String place) {
        MobclickAgent.onEventObject(context, "yl_ads_interstitial_image_clicked", buildEventParams(place));
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdInterstitialImageClicked);
        event.setPlace(place);
        Map<String, Object> params = buildBaseParams(null);
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyInterstitialImageAdClicked(place);
        }
        logger.infoLog("onInterstitialImageAdClicked: " + place);
    }

    public static void onInterstitialImageAdImpression(String place) {
        // Reads the interstitial counter without increasing it, so yl_count is the value left by
        // the last onInterstitialAdImpression. This variant accepts no revenue map.
        int interAdTimes = LocalConfigManager.getInstance().getInterAdTimes();
        MobclickAgent.onEventObject(context, "yl_ads_interstitial_image_imp", buildEventParams(place));
        Map<String, Object> params = buildBaseParams(null);
        params.put("yl_count",interAdTimes);
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdInterstitialImageImp);
        event.setPlace(place);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyInterstitialImageAdImpression(place);
        }
        logger.infoLog("onInterstitialImageAdImpression: " + place);
    }

    public static void onLevelFailed(int level) {
        // The int overloads report the given number and never change currentLevel or maxLevel.
        // Failed and passed levels run the same three PlacementStats updates.
        PlacementStats.getInstance(context).updateTriggerCount(true);
        PlacementStats.getInstance(context).updateOpenCount(true);
        PlacementStats.getInstance(context).updateGiveupCount(true);
        UMGameAgent.failLevel(String.valueOf(level));
        EventTracker event = new EventTracker(context, EventTracker.EventName.LevelFail);
        // The uploader gets only the level as a string, without base or default params. The
        // adapters also receive the level as a string.
        Map<String, Object> params = new HashMap<>();
        params.put("level", level + "");
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyLevelFailed(level + "");
        }
        logger.infoLog("onLevelFailed: " + level);
    }

    public static void onLevelFailed(String name) {
        // This String overload uses the stored level id minus one instead of any number from the
        // caller. That is the id onLevelStart(String) reported, provided increaseLevelId raises
        // the id by one. The name is sent under both "name" and "level_name".
        int level = LocalConfigManager.getInstance().getLevelId()-1;
        PlacementStats.getInstance(context).updateTriggerCount(true);
        PlacementStats.getInstance(context).updateOpenCount(true);
        PlacementStats.getInstance(context).updateGiveupCount(true);
        UMGameAgent.failLevel(String.valueOf(level));
        EventTracker event = new EventTracker(context, EventTracker.EventName.LevelFail);
        Map<String, Object> params = new HashMap<>();
        params.put("level", level + "");
        params.put("name", name);
        params.put("level_name", name);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyLevelFailed(name);
        }
        logger.infoLog("onLevelFailed: " + level);
    }

    public static void onLevelFailedOcean(String level) {
        // String.matches requires the whole string to be digits. "12" goes to the int overload
        // with its PlacementStats and uploader work, while "12a" or "" go only to Umeng. A digit
        // string beyond int range makes Integer.valueOf throw NumberFormatException, and a null
        // level throws NullPointerException.
        if (level.matches("[0-9]{1,}")) {
            onLevelFailed(Integer.valueOf(level));
        } else {
            UMGameAgent.failLevel(level);
            logger.infoLog("onLevelFailedOcean to umeng: " + level);
        }
    }

    public static void onLevelPassed(int level) {
        PlacementStats.getInstance(context).updateTriggerCount(true);
        PlacementStats.getInstance(context).updateOpenCount(true);
        PlacementStats.getInstance(context).updateGiveupCount(true);
        UMGameAgent.finishLevel(String.valueOf(level));
        EventTracker event = new EventTracker(context, EventTracker.EventName.LevelComplete);
        Map<String, Object> params = new HashMap<>();
        params.put("level", level + "");
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyLevelPassed(level + "");
        }
        logger.infoLog("onLevelPassed: " + level);
    }

    public static void onLevelPassed(String name) {
        int level = LocalConfigManager.getInstance().getLevelId()-1;
        PlacementStats.getInstance(context).updateTriggerCount(true);
        PlacementStats.getInstance(context).updateOpenCount(true);
        PlacementStats.getInstance(context).updateGiveupCount(true);
        UMGameAgent.finishLevel(String.valueOf(level));
        EventTracker event = new EventTracker(context, EventTracker.EventName.LevelComplete);
        Map<String, Object> params = new HashMap<>();
        params.put("level", level + "");
        params.put("name", name);
        params.put("level_name", name);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyLevelPassed(name);
        }
        logger.infoLog("onLevelPassed: " + level);
    }

    public static void onLevelPassedOcean(String level) {
        if (level.matches("[0-9]{1,}")) {
            onLevelPassed(Integer.valueOf(level));
        } else {
            UMGameAgent.finishLevel(level);
            logger.infoLog("onLevelPassedOcean to umeng: " + level);
        }
    }

    public static void onLevelStart(int level) {
        PlacementStats.getInstance(context).setStageNo(level);
        PlacementStats.getInstance(context).incrementGlobalStageCount();
        PlacementStats.getInstance(context).incrementStageCount();
        currentLevel = level;
        // Starting level 5 and then level 3 leaves currentLevel at 3 and maxLevel at 5.
        maxLevel = Math.max(level, maxLevel);
        UMGameAgent.startLevel(String.valueOf(level));
        EventTracker event = new EventTracker(context, EventTracker.EventName.LevelStart);
        Map<String, Object> params = new HashMap<>();
        params.put("level", level + "");
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyLevelStart(level + "");
        }
        logger.infoLog("onLevelStart: " + level);

    }

    public static void onLevelStart(String name) {
        // The stored level id is reported and is advanced only at the end, by increaseLevelId. The
        // matching passed and failed calls subtract one to find it again, and a second start
        // without a finish reports the next id.
        int level = LocalConfigManager.getInstance().getLevelId();
        PlacementStats.getInstance(context).setStageNo(level);
        PlacementStats.getInstance(context).incrementGlobalStageCount();
        PlacementStats.getInstance(context).incrementStageCount();
        currentLevelName = name;
        currentLevel = level;
        maxLevel = Math.max(level, maxLevel);
        UMGameAgent.startLevel(String.valueOf(level));
        EventTracker event = new EventTracker(context, EventTracker.EventName.LevelStart);
        Map<String, Object> params = new HashMap<>();
        params.put("level", level + "");
        params.put("name", name);
        params.put("level_name", name);
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyLevelStart(name);
        }
        logger.infoLog("onLevelStart: " + level);
        // Runs after all sends, so every event above used the id as it was before the increase.
        LocalConfigManager.getInstance().increaseLevelId();
    }

    public static void onLevelStartOcean(String level) {
        if (level.matches("[0-9]{1,}")) {
            onLevelStart(Integer.valueOf(level));
        } else {
            UMGameAgent.startLevel(level);
            logger.infoLog("onLevelStartOcean to umeng: " + level);
        }
    }

    public static void onResume() {
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyResume();
        }
    }


    public static void onRewardedAdClicked(String place) {
        MobclickAgent.onEventObject(context, "yl_ads_rewarded_clicked", buildEventParams(place));
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdRewardClicked);
        event.setPlace(place);
        Map<String, Object> params = buildBaseParams(null);
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyRewardedAdClicked(place);
        }
        logger.infoLog("onRewardedAdClicked: " + place);
    }

    public static void onRewardedAdImpression(String place) {
        onRewardedAdImpression(place, null);
    }

    public static void onRewardedAdImpression(String place, Map<String, Object> ecpm) {
        // Increases the counter and then reads it, so the first rewarded impression reports
        // yl_count and rv_ct of 1. The same number is passed to sendRegisterEvent at the end.
        LocalConfigManager.getInstance().increaseRewardAdTimes();
        int rewardAdTimes = LocalConfigManager.getInstance().getRewardAdTimes();
        MobclickAgent.onEventObject(context, "yl_ads_rewarded_imp", buildEventParams(place));
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdRewardImp);
        event.setPlace(place);
        Map<String, Object> params = buildBaseParams(null);
        params.put("yl_count",rewardAdTimes);
        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, rewardAdTimes);
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpCount());
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        if (ecpm !=null){
            if (ecpm.containsKey(FIELD_KEY_REVENUE)) {
                // Revenue is added only to the reward total. The new total is rounded to four
                // places, so a running total of 0.123456 is reported as 0.1235.
                float at_value = LocalConfigManager.getInstance().addAtRewardValue(((Double)ecpm.get(FIELD_KEY_REVENUE)).floatValue());
                ecpm.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(at_value,4));
                ecpm.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(),4));
                ecpm.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f,4));
                ecpm.put(FIELD_KEY_SPLASH_TOTAL,cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(),4));
                params.putAll(ecpm);
            }
        }
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyRewardedAdImpression(place);
        }
        LocalConfigManager.getInstance().markActiveNow();
        logger.infoLog("onRewardedAdImpression: " + place +" adtimes: " + rewardAdTimes);
        // Called last, so any register event goes out after this impression's own events and
        // adapter call.
        sendRegisterEvent(rewardAdTimes);
    }

    public static void onRewardedAdReward(String place) {
        onRewardedAdReward(place,null);
    }

    public static void onRewardedAdReward(String place,Map<String, Object> ecpm) {
        // Completed rewards are counted separately from impressions. Both rvd_ct and yl_count
        // carry this new value.
        LocalConfigManager.getInstance().increaseRewardedAdTimes();
        int reward = LocalConfigManager.getInstance().getRewardedAdTimes();
        EventTracker.EventName eventName = EventTracker.EventName.AdRewardAchieve;
        MobclickAgent.onEventObject(context,eventName.toString(), buildEventParams(place));
        Map<String, Object> params = buildBaseParams(null);
        params.put("yl_count", reward);
        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, reward);
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpCount());
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        if (ecpm !=null){
            if (ecpm.containsKey(FIELD_KEY_REVENUE)) {

                // No total grows here. A "rev" key in the map only triggers attaching the current
                // totals, which still requires the value to be a Double elsewhere in the flow.
                ecpm.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(),4));
                ecpm.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(),4));
                ecpm.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f,4));
                ecpm.put(FIELD_KEY_SPLASH_TOTAL,cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(),4));
                params.putAll(ecpm);

            }
        }
        // The same AdRewardAchieve name is used for Umeng and the uploader. The place is set on
        // the event after its data is added.
        EventTracker event = new EventTracker(context, eventName);
        event.addEventData(params);
        event.setPlace(place);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyRewardedAdReward(place);
        }
        LocalConfigManager.getInstance().markActiveNow();
        logger.infoLog("onRewardedAdReward: " + place);
    }

    public static void onSplashAdClicked() {
        MobclickAgent.onEventObject(context, "yl_ads_splash_clicked", buildEventParams(null));
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdSplashClick);
        Map<String, Object> params = buildBaseParams(null);
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifySplashAdClicked();
        }
        logger.infoLog("onSplashAdClicked");

    }

    public static void onSplashAdImpression() {
        onSplashAdImpression(null);
    }

    public static void onSplashAdImpression(Map<String, Object> ecpm) {
        // The splash counter is increased first, so sp_ct includes this impression. Splash
        // payloads carry no yl_count.
        LocalConfigManager.getInstance().increaseSpCount();
        MobclickAgent.onEventObject(context, "yl_ads_splash_imp", buildEventParams(null));
        EventTracker event = new EventTracker(context, EventTracker.EventName.AdSplashShown);
        Map<String, Object> params = buildBaseParams(null);
        params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
        params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
        params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
        params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpCount());
        if (getMediationName() != null) {
            params.put("mediation", getMediationName());
        }
        // Unlike the other ad types, the caller's map is merged even when it has no "rev" key.
        // When the key is present, the revenue is added to the splash total and the other totals
        // are only read.
        if (ecpm !=null){
            if (ecpm.containsKey(FIELD_KEY_REVENUE)) {

                float atsp_value = LocalConfigManager.getInstance().addAtSpTotal(((Double)ecpm.get(FIELD_KEY_REVENUE)).floatValue());
                ecpm.put(FIELD_KEY_SPLASH_TOTAL,cutDecimal(atsp_value,4));
                ecpm.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(),4));
                ecpm.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(),4));
                ecpm.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f,4));
            }
            params.putAll(ecpm);
        }
        event.addEventData(params);
        eventUploader.sendEvent(event);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifySplashAdImpression();
        }
        logger.infoLog("onSplashAdImpression");
    }

    public static void onUpdatePlayerLevel(int level) {
        // Sets only the game agent's player level on Umeng; no Umeng custom event is sent. The
        // adapters are notified before the uploader send.
        UMGameAgent.setPlayerLevel(level);
        Map<String, Object> params = new HashMap<>();
        params.put("user_level", level);
        EventTracker.EventName eventName = EventTracker.EventName.UserLevel;
        Map<String, Object> refineParams = addDefaultParams(params);
        EventTracker event = new EventTracker(context, eventName, null);
        event.addEventData(refineParams);
        if (adapterDispatcher != null) {
            adapterDispatcher.notifyUpdateUserLevel(level);
        }
        eventUploader.sendEvent(event);
    }

    public static void onUserGuideStep(String guideStep) {
        Map<String, Object> params = new HashMap<>();
        // The whole string must be digits, then an underscore, then anything, as in "3_open_shop".
        // Anything else is logged with Log.e and dropped. A null argument throws
        // NullPointerException.
        if (!guideStep.matches("[0-9]{1,}_.*")) {
            Log.e("GalnovioSDK",guideStep+" onUserGuideStep params error: pleasee use correct step");
            return;
        }
        List<String> guideList = LocalConfigManager.getInstance().getUserGuideSteps();
        // Steps already in the persisted list are skipped, so each exact string is reported once
        // for as long as that list keeps it.
        if (!guideList.contains(guideStep)) {
            // Splits at the first underscore, so "3_open_shop" gives index 3 and the description
            // "open_shop". A digit run beyond int range makes Integer.valueOf throw.
            String step = guideStep.substring(0, guideStep.indexOf("_"));
            String desc = guideStep.substring(guideStep.indexOf("_") + 1);
            params.put("yl_step_index", Integer.valueOf(step));
            params.put("yl_step_desc", desc);
            EventTracker.EventName eventName = EventTracker.EventName.UserGuideStep;
            Map<String, Object> refineParams = addDefaultParams(params);
            MobclickAgent.onEventObject(context,eventName.toString(),refineParams);
            EventTracker event = new EventTracker(context, eventName, null);
            event.addEventData(refineParams);
            eventUploader.sendEvent(event);
            // The step is added and the list saved only after sending. If sending throws, the step
            // stays unrecorded and is sent again on the next call.
            guideList.add(guideStep);
            LocalConfigManager.getInstance().saveUserGuideSteps(guideList);
            logger.infoLog("onUserGuideStep " + guideStep);
        } else {
            logger.infoLog("onUserGuideStep " + guideStep +" have been upload");
        }
    }

    public static void onUserWithdraw(int yuan) {
        try {

            // Counters and totals are updated before the payload is built, and any exception is
            // caught and printed. A failure never reaches the caller, but it can leave the
            // counters updated without an event being sent.
            int yl_count = LocalConfigManager.getInstance().increaseWithdrawTimes();
            float yl_amount = LocalConfigManager.getInstance().addWithdrawTotal(yuan);

            EventTracker.EventName eventName = EventTracker.EventName.UserWithdraw;
            Map<String, Object> params = addDefaultParams(null);
            params.put("yl_amount", yuan);
            params.put(FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
            params.put(FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
            params.put(FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
            params.put(FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpCount());
            params.put(FIELD_KEY_AT_REWARD_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(), 4));
            params.put(FIELD_KEY_AT_INTERSTITIAL_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4));
            params.put(FIELD_KEY_IAP_TOTAL, cutDecimal(LocalConfigManager.getInstance().getIapTotalValue() / 100f, 4));
            params.put(FIELD_KEY_SPLASH_TOTAL, cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));
            params.put("yl_count",yl_count);
            // yl_amount is the raw argument, while yl_wd_t is the float returned by
            // addWithdrawTotal divided by 100 and rounded to four places.
            params.put("yl_wd_t",cutDecimal(yl_amount / 100f,4));
            MobclickAgent.onEventObject(context, eventName.toString(), params);
            EventTracker event = new EventTracker(context, eventName, null);
            event.addEventData(params);
            eventUploader.sendEvent(event);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void onVersionUpdate(String step) {
        Map<String, Object> params = addDefaultParams(null);
        // The step key is left out when step is null. This event goes to Umeng and the uploader
        // only, never to the adapters.
        if (step!=null){
            params.put("step",step);
        }
        EventTracker.EventName eventName = EventTracker.EventName.VersionUpdate;
        MobclickAgent.onEventObject(GalnovioEvents.context, eventName.toString(), params);
        EventTracker event = new EventTracker(GalnovioEvents.context, eventName, null);
        event.addEventData(params);
        eventUploader.sendEvent(event);
    }

    public static void sendInnerEvent(EventTracker.EventName eventName, Map<String,Object> params){
        try {
            // Exceptions are caught and printed so callers are not interrupted. No base fields
            // (uid, level, place) are added, only duration and launch_times.
            Map<String, Object> refineParams = addDefaultParams(params);
            MobclickAgent.onEventObject(context, eventName.toString(), refineParams);
            EventTracker event = new EventTracker(context, eventName, null);
            event.addEventData(refineParams);
            eventUploader.sendEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setLoggable(boolean logEnable) {
        // Uses the same pairing of Umeng logging and encryption as initUmeng. This class's own
        // logger is left unchanged.
        if (!logEnable) {
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(true);
        } else {
            UMConfigure.setLogEnabled(true);
            UMConfigure.setEncryptEnabled(false);
        }
    }

    public static void setMediationName(String mediationName) {
        GalnovioEvents. mediationName = mediationName;
    }


    public static void showCheckDialog(Map params) {
        // The caller's map is only read, never copied or changed. Umeng gets only the base params.
        // The caller's keys are merged in afterwards and reach only the uploader, overriding base
        // keys with the same names.
        Map<String,Object> refineParams = params == null? new HashMap<>() : params;
        EventTracker.EventName eventName = EventTracker.EventName.ShowCheckdialog;
        Map baseParams = buildEventParams(null);
        MobclickAgent.onEventObject(context, eventName.toString(), baseParams);
        baseParams.putAll(refineParams);
        EventTracker event = new EventTracker(context,eventName);
        event.addEventData(baseParams);
        eventUploader.sendEvent(event);
    }

    public static void userBuyEvent(CommonResponseDataProduct productByType) {
        Map params = new HashMap<>();
        params.put("userid", LocalConfigManager.getInstance().getReUserId());
        // Only Umeng's "__finish_payment" event is sent. orderid is the current time in
        // milliseconds, so two purchases in the same millisecond share one id. A null product
        // throws NullPointerException.
        params.put("orderid",System.currentTimeMillis());
        params.put("item",productByType.getName());
        params.put("amount",productByType.getAmount());
        MobclickAgent.onEvent(context,"__finish_payment",params);
    }
}
