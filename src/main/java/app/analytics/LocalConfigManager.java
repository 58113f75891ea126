/*
 * Holds one process-wide instance that keeps SDK and game state in memory and in the private
 * SharedPreferences file gamesdk.conf. init must run first, because getInstance and the static map
 * readers throw IllegalStateException until it has. Server heartbeats enter through
 * onHeartbeatResponse. It copies the endpoint, interval, debug flag and ad network settings into
 * fields, caches the whole payload as JSON under resp_data, then notifies the registered
 * ConfigListener. Many getters lazily reload an in-memory field from preferences, and scores,
 * rankings and the mission task are stored as Gson-serialized maps, some of them reset daily.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.analytics.HeartbeatResponse;
import com.milefen.gaming.analytics.HeartbeatResponseData;
import com.milefen.gaming.toolbox.RedEnvelopeBuff;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.RankConfig;
import com.milefen.gaming.toolbox.ResponseData;
import com.milefen.gaming.toolbox.TaskConfig;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.mission.MissionConfig;
import com.milefen.gaming.toolbox.signin.SigninConfig;
import com.milefen.gaming.utils.Logger;
import ads.AdNetworkConfig;
import util.PlacementKeys;
import util.ResponseChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalConfigManager {
    private static Logger logger = new Logger(LocalConfigManager.class.getSimpleName());

    /**
     * Allocated by the constructor, as are configItems and redEnvelopeTools; extraParams is not
     * allocated there.
     */
    public Map<String, Boolean> stateFlags;

    public Map<String, ResponseData> configItems;

    public Map<String, RedEnvelopeTools> redEnvelopeTools;

    public Map<String, String> extraParams;

    /**
     * Assigned by init right after construction; every persisted getter and setter reads or writes
     * through it.
     */
    private SharedPreferences prefs = null;
    /**
     * Last successful heartbeat payload; it stays null until onHeartbeatResponse sees status code
     * 0 with non-null data.
     */
    private HeartbeatResponseData heartbeatResponse = null;
    private boolean debugMode = false;
    /**
     * Kept until a heartbeat response overrides it; toString labels the value in seconds.
     */
    private int heartbeatInterval = 60;
    /**
     * Keyed by network id and rebuilt from scratch on each applyResponse call.
     */
    private Map<Integer, AdNetworkConfig> adNetworkConfigs;
    private String payMessage;
    /**
     * initTime and lastActiveTime live only in memory, so they start at 0 in every new process.
     */
    private long initTime;
    private long lastActiveTime;
    /**
     * Plain in-memory flag read and written through hasChanged and setHasChanged; it is never
     * persisted.
     */
    private boolean hasChanged;
    /**
     * The context argument is not used here; init attaches the preferences after this constructor
     * returns.
     */
    private LocalConfigManager(Context context) {
        stateFlags = new HashMap<>();
        configItems = new HashMap<>();

        redEnvelopeTools = new HashMap<>();
    }

    private static LocalConfigManager instance = null;

    /**
     * A second call only logs a warning and returns, so the first instance and its preferences
     * stay in place.
     */
    public static void init(Context context) {
        if (instance != null) {
            Log.w("GalnovioSDK", LocalConfigManager.class.getSimpleName() + " already initialized");
            return;
        }
        instance = new LocalConfigManager(context);
        // Preferences must be attached before getSvc, setSvc and applyResponse run, because they
        // all use this.prefs.
        instance.prefs = context.getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE);
        if (instance.heartbeatResponse != null) {
            instance.applyResponse(instance.heartbeatResponse);
        }
        // getSvc returns 0 when svc was never written, so a first run logs "from 0 to 101" and
        // stores 101. A stored 100 logs "from 100 to 101"; a stored 101 skips the write.
        if (101 != instance.getSvc()) {
            logger.infoLog(String.format("SDK version changed from %d to %d", instance.getSvc(), 101));
            instance.setSvc(101);
        }
        // Dumps every stored preference, but only when the logger reports it is loggable.
        logLocalConfig();
    }

    /**
     * Copies the interval and debug flag unconditionally, but stores the event URL only when the
     * endpoints map has a non-null "event" entry. Ad networks are keyed by id and the first config
     * for an id wins. For example, configs with ids 3, 5 and 3 leave two entries, and the second 3
     * is logged and skipped.
     */
    private void applyResponse(HeartbeatResponseData respData) {
        if (respData.getEndpoints() != null && respData.getEndpoints() instanceof Map && respData.getEndpoints().get("event") != null) {
            String eventUrl = respData.getEndpoints().get("event");
            this.prefs.edit().putString("event", eventUrl).apply();
        }
        this.heartbeatInterval = respData.getInterval();
        this.debugMode = respData.isDebugMode();
        respData.getAdUnits();
        // A fresh map means networks missing from the newest response no longer appear, even when
        // the response has no ad networks at all.
        this.adNetworkConfigs = new HashMap<>();
        if (respData.getAdNetworks() != null) {
            Iterator iterator = Arrays.asList(respData.getAdNetworks()).iterator();
            while (iterator.hasNext()) {
                AdNetworkConfig adNetworkConfig = (AdNetworkConfig) iterator.next();
                if (this.adNetworkConfigs.keySet().contains(adNetworkConfig.getNetworkId())) {
                    logger.warnLog("duplicate ad network config: " + adNetworkConfig);
                    continue;
                }
                this.adNetworkConfigs.put(adNetworkConfig.getNetworkId(), adNetworkConfig);
            }
        }
    }

    /**
     * Prefers the live heartbeat's ab_test map. Without one it parses the cached resp_data JSON,
     * and it returns an empty map when neither holds an ab_test object.
     */
    public static Map<String, Object> getAbTestMap() {
        Map<String, Object> m = new HashMap<>();
        if (getInstance().heartbeatResponse != null && getInstance().heartbeatResponse.getAbTest() != null)
        {
            m = getInstance().heartbeatResponse.getAbTest();
        }
        else
        {
            String jConfigStr  = getInstance().prefs.getString("resp_data", null);
            if (jConfigStr != null)
            {
                // Parsing into a raw Map gives Gson's default types, so JSON numbers come back as
                // Double, for example 2 becomes 2.0.
                Map<String, Object> jObj = new Gson().fromJson(jConfigStr, Map.class);
                if (jObj.containsKey("ab_test") && jObj.get("ab_test") instanceof Map) {
                    m = (Map<String, Object>) jObj.get("ab_test");
                }else
                {
                    m = new HashMap<>();
                }
            }
        }
        return m ;
    }
    /**
     * Same lookup order as getAbTestMap, but for cloud_config: the live response first, then
     * cached resp_data, otherwise an empty map.
     */
    public static Map<String, Object> getCloudConfigMap() {
        Map<String, Object> m = new HashMap<>();
        if (getInstance().heartbeatResponse != null && getInstance().heartbeatResponse.getCloudConfig() != null)
        {
            m = getInstance().heartbeatResponse.getCloudConfig();
        }else
        {
            String jConfigStr  = getInstance().prefs.getString("resp_data", null);
            if (jConfigStr != null)
            {
                Map<String, Object> jObj = new Gson().fromJson(jConfigStr, Map.class);
                if (jObj.containsKey("cloud_config") && jObj.get("cloud_config") instanceof Map) {
                    m = (Map<String, Object>) jObj.get("cloud_config");
                }else
                {
                    m = new HashMap<>();
                }
            }
        }
        return m ;
    }

    /**
     * Throws IllegalStateException whenever init has not run; only the message changes with
     * GameSDK.isInitialized().
     */
    public static LocalConfigManager getInstance() {
        if (instance == null) {
            // If GameSDK reports itself initialized, the message points at init(); otherwise it
            // reports that the SDK as a whole failed to initialize.
            if (GameSDK.isInitialized()) {
                throw new IllegalStateException("LocalConfigManager has not been initialized, please call init() first.");
            }
            throw new IllegalStateException(String.format("%s has not been successfully initialized", "Galnovio SDK"));
        }
        return instance;
    }

    /**
     * Only one listener is held; each setConfigListener call replaces the previous one, and null
     * clears it.
     */
    private ConfigListener configListener = null;

    /**
     * Goes through getInstance, so it throws when called before init.
     */
    public static void setConfigListener(ConfigListener configListener) {
        getInstance().configListener = configListener;
    }

    /**
     * Reads the static instance directly, so it relies on init having assigned instance and prefs.
     */
    private static void logLocalConfig() {
        if (logger.isLoggable()) {
            logger.infoLog("================Local persistent config================");
            Map allConfig = instance.prefs.getAll();
            Iterator iterator = allConfig.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                logger.infoLog(String.format("%s: %s", new Object[]{entry.getKey(), entry.getValue()}));
            }
            logger.infoLog("========================================================");
        }
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public int getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    @Override
    public String toString() {
        return "\nLocalConfigManager{ \n\tisDebugMode: " + isDebugMode() + "\n\theartbeatInterval(sec.): " + getHeartbeatInterval() + "\n\theartbeatResponseData: " + this.heartbeatResponse + "\n}";
    }

    public long pendingTime = 0;

    /**
     * ResponseChecker.check runs before the lock and before the null check, on whatever raw
     * response arrives. Only status code 0 with non-null data changes state, and the listener is
     * notified only in that case.
     */
    public void onHeartbeatResponse(HeartbeatResponse rawResponse) {
        ResponseChecker.check(rawResponse);
        // Synchronizing on this serializes heartbeat handling with the synchronized setters below,
        // such as setActTime and setSvc.
        synchronized (this) {
            if (rawResponse != null) {
                if (rawResponse.getStatusCode() == 0) {
                    this.heartbeatResponse = rawResponse.getData();
                    if (this.heartbeatResponse != null) {
                        // A positive install time from the server is copied into act_time before
                        // the rest of the payload is applied.
                        if (this.heartbeatResponse.getInstallTime() > 0) {
                            LocalConfigManager.getInstance().setActTime(this.heartbeatResponse.getInstallTime());
                        }
                        applyResponse(this.heartbeatResponse);
                        // The cached JSON lets getAbTestMap, getCloudConfigMap and
                        // getVersionUpdateMap answer after a restart, before any new heartbeat
                        // arrives.
                        this.prefs.edit().putString("resp_data", this.heartbeatResponse.toJson()).apply();
                        logger.debugLog("Conf updated: " + this.prefs.getAll());
                        logLocalConfig();
                        // The callback runs while the lock on this instance is still held.
                        if (this.configListener != null) {
                            this.configListener.onLocalConfigUpdated();
                        }
                    }
                }
            }
        }
    }

    public interface ConfigListener {
        void onLocalConfigUpdated();
    }

    /**
     * Appends /v1/report to the static ServerConfig.eventUrl; it does not read the "event" value
     * that applyResponse stores in preferences.
     */
    public String getReportUrl() {
        return ServerConfig.eventUrl + "/v1/report";
    }

    /**
     * Reads only the cached resp_data and never the live response. Unlike the A/B and cloud
     * readers, it returns null rather than an empty map when there is no version_update object.
     */
    public Map<String, Object> getVersionUpdateMap() {
        SharedPreferences sharedPreferences = getInstance().prefs;
        Map<String, Object> m = null;
        String jConfigStr = sharedPreferences.getString("resp_data", null);
        if (jConfigStr != null) {
            Map<String, Object> jObj = new Gson().fromJson(jConfigStr, Map.class);
            if (jObj.containsKey("version_update") && jObj.get("version_update") instanceof Map) {
                m = (Map<String, Object>) jObj.get("version_update");
            }
        }
        return m;
    }

    /**
     * userLoginDate is a lazy cache of the persisted value; pageIndex and referrer exist only in
     * memory.
     */
    private String userLoginDate;
    private int pageIndex;
    private String referrer;

    /**
     * Formats epoch milliseconds as a yyyy-MM-dd date in the device's default time zone. A null
     * argument throws NullPointerException on unboxing.
     */
    public void setUserLoginDate(Long loginTime) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(loginTime.longValue()));
        this.prefs.edit().putString("user_login_date", date).apply();
        this.userLoginDate = date;
    }

    public void setShouldCloseSplash(boolean shouldCloseSplash) {
        this.prefs.edit().putBoolean("should_close_splash", shouldCloseSplash).apply();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Defaults to false until setShouldCloseSplash has stored a value.
     */
    public boolean shouldCloseSplash() {
        return this.prefs.getBoolean("should_close_splash", false);
    }

    public void setMhtOrderNo(String mhtOrderId) {
        synchronized (this) {
            this.prefs.edit().putString("mhtOrderNo", mhtOrderId).apply();
        }
    }

    /**
     * Returns an empty string, not null, when no order number has been saved.
     */
    public String getMhtOrderNo() {
        return this.prefs.getString("mhtOrderNo", "");
    }

    /**
     * 0 means svc was never written, which init treats as a version change.
     */
    public int getSvc() {
        return this.prefs.getInt("svc", 0);
    }

    public void setSvc(int svcValue) {
        synchronized (this) {
            this.prefs.edit().putInt("svc", svcValue).apply();
        }
    }

    public String getDeviceOaid() {
        return this.prefs.getString("device_oaid", null);
    }

    /**
     * Null or empty input is ignored, so an OAID that is already stored is kept.
     */
    public void setDeviceOaid(String oaid) {
        if (!TextUtils.isEmpty(oaid)) {
            this.prefs.edit().putString("device_oaid", oaid).apply();
        }
    }

    /**
     * Null is ignored, but an empty string is stored and replaces any earlier value.
     */
    public void setThirdAuth(String thirdAuth) {
        if (thirdAuth != null) {
            this.prefs.edit().putString("third_auth", thirdAuth).apply();
        }
    }

    public String getThirdAuth() {
        return this.prefs.getString("third_auth", null);
    }

    public boolean hasChanged() {
        return this.hasChanged;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Stores only when the new score is strictly higher than the recorded one, with values saved
     * as strings in a JSON map under history_score. With {"lvl":"120"}, putting 90 changes nothing
     * and putting 150 stores "150". The getHistoryScore call also seeds "{}" when the key is
     * empty, so the parse below always has a map.
     */
    public void putHistoryScore(int score, String key) {
        synchronized (this) {
            if (score > getHistoryScore(key)) {
                String json = this.prefs.getString("history_score", "");
                Map map = new Gson().fromJson(json, Map.class);
                map.put(key, score + "");
                String updateJson = new Gson().toJson(map);
                this.prefs.edit().putString("history_score", updateJson).apply();
            }
        }
    }

    /**
     * An empty preference is initialized to "{}" as a side effect and reads as 0; an unknown key
     * also gives 0. Values must be numeric strings, because they are cast to String and parsed.
     */
    public int getHistoryScore(String key) {
        String json = this.prefs.getString("history_score", "");
        if (json.length() > 0) {
            Map map = new Gson().fromJson(json, Map.class);
            if (map.containsKey(key)) {
                return Integer.parseInt((String) map.get(key));
            }
            return 0;
        }
        HashMap hashMap = new HashMap();
        String updateJson = new Gson().toJson(hashMap);
        this.prefs.edit().putString("history_score", updateJson).apply();
        return 0;
    }

    /**
     * The stored map carries a "today" date next to the per-key scores. When that date is not
     * getToday(), the map is wiped, re-stamped with today and 0 is returned, so scores from
     * yesterday read as 0.
     */
    public int getTodayScore(String key) {
        String json = this.prefs.getString("today_score", "");
        String toDay = this.getToday();
        if (json.length() > 0) {
            Gson gson = new Gson();
            Map map = gson.fromJson(json, Map.class);
            if (((String) map.get("today")).equals(toDay)) {
                if (map.containsKey(key)) {
                    return Integer.parseInt((String) map.get(key));
                }
                return 0;
            }
            map.clear();
            // Re-stamping here means putTodayScore, which calls this first, always writes into a
            // map dated today.
            map.put("today", toDay);
            String updateJson = gson.toJson(map);
            this.prefs.edit().putString("today_score", updateJson).apply();
            return 0;
        }
        HashMap map = new HashMap();
        map.put("today", toDay);
        String updateJson = new Gson().toJson(map);
        this.prefs.edit().putString("today_score", updateJson).apply();
        return 0;
    }

    /**
     * Like putHistoryScore, only a strictly higher score is written. The getTodayScore call also
     * resets a stale day before the map is re-read.
     */
    public void putTodayScore(int score, String key) {
        synchronized (this) {
            if (score > getTodayScore(key)) {
                String json = this.prefs.getString("today_score", "");
                Map map = new Gson().fromJson(json, Map.class);
                map.put(key, score + "");
                String updateJson = new Gson().toJson(map);
                this.prefs.edit().putString("today_score", updateJson).apply();
            }
        }
    }

    /**
     * Gives the local date as yyyy-MM-dd in the default time zone; every daily reset compares
     * against this string.
     */
    public String getToday() {
        Date now = new Date();
        return new SimpleDateFormat("yyyy-MM-dd").format(now);
    }

    /**
     * A missing preference parses as "{}", and a stale or missing date resets the stored map. It
     * returns -1 when no rank is recorded for the key.
     */
    public int getTodayRanking(String key) {
        String json = this.prefs.getString("today_ranking", "{}");
        Map map = new Gson().fromJson(json, Map.class);
        String today = (String) map.get("today");
        if (today == null || !this.getToday().equals(today)) {
            map.clear();
            map.put("today", this.getToday());
            String updateJson = new Gson().toJson(map);
            this.prefs.edit().putString("today_ranking", updateJson).apply();
        }
        if (map.containsKey(key)) {
            return Integer.parseInt((String) map.get(key));
        }
        return -1;
    }

    /**
     * Unlike the score setters, a rank always overwrites the previous value, after a stale day has
     * been cleared.
     */
    public void putTodayRanking(int rank, String key) {
        synchronized (this) {
            String json = this.prefs.getString("today_ranking", "{}");
            Map map = new Gson().fromJson(json, Map.class);
            String today = (String) map.get("today");
            if (today == null || !this.getToday().equals(today)) {
                map.clear();
                map.put("today", this.getToday());
            }
            map.put(key, rank + "");
            String updateJson = new Gson().toJson(map);
            this.prefs.edit().putString("today_ranking", updateJson).apply();
        }
    }

    /**
     * Returns -1 when the key has no stored rank; ranks are stored as numeric strings.
     */
    public int getHistoryRanking(String key) {
        String json = this.prefs.getString("history_ranking", "{}");
        Map map = new Gson().fromJson(json, Map.class);
        if (map.containsKey(key)) {
            return Integer.parseInt((String) map.get(key));
        }
        return -1;
    }

    /**
     * Overwrites the stored rank for the key unconditionally; there is no date reset.
     */
    public void putHistoryRanking(int rank, String key) {
        synchronized (this) {
            String json = this.prefs.getString("history_ranking", "{}");
            Map map = new Gson().fromJson(json, Map.class);
            map.put(key, rank + "");
            String updateJson = new Gson().toJson(map);
            this.prefs.edit().putString("history_ranking", updateJson).apply();
        }
    }

    /**
     * Null removes pay_message from preferences; any other value is both cached and persisted.
     */
    public void setPayMessage(String mhtOrderNo) {
        this.payMessage = mhtOrderNo;
        if (mhtOrderNo == null) {
            this.prefs.edit().remove("pay_message").apply();
            return;
        }
        this.prefs.edit().putString("pay_message", mhtOrderNo).apply();
    }

    /**
     * When the preference branch is taken, the result is null if pay_message was never stored or
     * was removed by setPayMessage(null).
     */
    public String getPayMessage() {
        if (this.payMessage != null && this.payMessage.isEmpty()) {
            return this.payMessage;
        }
        return this.prefs.getString("pay_message", null);
    }

    private Long actTime;

    /**
     * Updates the cache and act_time together under the lock; a null argument throws on unboxing.
     */
    public void setActTime(Long actTime) {
        synchronized (this) {
            this.actTime = actTime;
            this.prefs.edit().putLong("act_time", actTime).apply();
        }
    }

    /**
     * Reloads from preferences while the cache is null or 0, so 0 is returned until some act time
     * has been stored.
     */
    public Long getActTime() {
        if (this.actTime == null || this.actTime == 0) {
            this.actTime = this.prefs.getLong("act_time", 0);
        }
        return this.actTime;
    }

    public long getInitTime() {
        return this.initTime;
    }

    /**
     * Only the first non-zero value sticks for the life of the process; later calls are ignored.
     */
    public void setInitTimeIfAbsent(long initTime) {
        if (getInitTime() == 0) {
            this.initTime = initTime;
        }
    }

    /**
     * Seeds lastActiveTime from initTime on first use. With an init time of 1000 and no
     * markActiveNow call, this returns 1000; after markActiveNow it returns that call's wall-clock
     * millis.
     */
    public long getCachedInitTime() {
        if (this.lastActiveTime == 0) {
            this.lastActiveTime = getInitTime();
        }
        return this.lastActiveTime;
    }

    public void markActiveNow() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    private Integer sessionCount;
    private String sessionId;

    private long parentUserId;
    private Integer extraId;
    public Integer getExtraId() {
        return this.extraId;
    }
    public void setExtraId(Integer extraId) {
        this.extraId = extraId;
    }

    /**
     * Persists first and then caches. getParentUserId reloads from preferences while the cache is
     * 0.
     */
    public void setParentUserId(long parentUserId) {
        this.prefs.edit().putLong("parent_user_id", parentUserId).apply();
        this.parentUserId = parentUserId;
    }

    public long getParentUserId() {
        if (this.parentUserId == 0) {
            this.parentUserId = this.prefs.getLong("parent_user_id", 0);
        }
        return this.parentUserId;
    }

    private String parentUserInfo;

    public void setParentUserInfo(String parentUserInfo) {
        this.prefs.edit().putString("parent_user_info", parentUserInfo).apply();
        this.parentUserInfo = parentUserInfo;
    }

    /**
     * Reloads from preferences when PlacementKeys.isEmpty reports the cached value empty; the
     * stored default is an empty string.
     */
    public String getParentUserInfo() {
        if (PlacementKeys.isEmpty(this.parentUserInfo)) {
            this.parentUserInfo = this.prefs.getString("parent_user_info", "");
        }
        return this.parentUserInfo;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public Integer getSessionCount() {
        return this.sessionCount;
    }

    private String installChannel;
    private Integer reUserId;

    /**
     * Write-once: it persists only while the current channel reads as empty. It leaves the
     * in-memory field alone, which getInstallChannel refills from preferences on the next read.
     */
    public void setInstallChannel(String installChannel) {
        if (PlacementKeys.isEmpty(getInstallChannel())) {
            this.prefs.edit().putString("install_channel", installChannel).apply();
        }
    }

    /**
     * Reloads re_user_id from preferences while the cache is null or 0; it returns 0 when nothing
     * was stored.
     */
    public Integer getReUserId() {
        if (this.reUserId == null || this.reUserId.intValue() == 0) {
            this.reUserId = Integer.valueOf(this.prefs.getInt("re_user_id", 0));
        }
        return this.reUserId;
    }

    /**
     * Logs the previously stored value before overwriting it; a null argument throws on
     * intValue().
     */
    public void setReUserId(Integer reUserId) {
        synchronized (this) {
            this.reUserId = reUserId;
            Log.d("LocalConfigManager", "setTurntRecord: " + this.prefs.getInt("re_user_id", 0));
            this.prefs.edit().putInt("re_user_id", this.reUserId.intValue()).apply();
        }
    }

    public String getInstallChannel() {
        if (PlacementKeys.isEmpty(this.installChannel)) {
            this.installChannel = this.prefs.getString("install_channel", "");
        }
        return this.installChannel;
    }

    private String installVersion;

    /**
     * Write-once, like setInstallChannel: a later call has no effect once a version is stored.
     */
    public void setInstallVersion(String installVersion) {
        if (PlacementKeys.isEmpty(getInstallVersion())) {
            this.prefs.edit().putString("install_version", installVersion).apply();
        }
    }

    public String getInstallVersion() {
        if (PlacementKeys.isEmpty(this.installVersion)) {
            this.installVersion = this.prefs.getString("install_version", "");
        }
        return this.installVersion;
    }

    private long installTime;

    /**
     * Persists only while getInstallTime() is 0. It does not set the field directly, but the
     * getter reloads it from preferences while the field is 0.
     */
    public void setInstallTimeIfAbsent(long installTime) {
        if (getInstallTime() == 0) {
            this.prefs.edit().putLong("install_time", installTime).apply();
        }
    }

    public long getInstallTime() {
        if (this.installTime == 0) {
            this.installTime = this.prefs.getLong("install_time", 0);
        }
        return this.installTime;
    }

    public long getLaunchTimes() {
        return this.prefs.getLong("launch_times", 0);
    }

    /**
     * Read-then-write: a stored 4 becomes 5, and the first call stores 1.
     */
    public void increaseLaunchTimes() {
        long launchTimes = getLaunchTimes() + 1;
        this.prefs.edit().putLong("launch_times", launchTimes).apply();
    }

    public int levelId;
    private int spCountCache;
    private int interAdTimesCache;

    private int rewardedAdTimesCache;
    private int rewardAdTimesCache;

    /**
     * Rereads preferences on every call and overwrites the public levelId field; the default level
     * is 1.
     */
    public int getLevelId() {
        this.levelId = this.prefs.getInt("level_id", 1);
        return this.levelId;
    }

    /**
     * Starts from getLevelId(), so the first call on a fresh install stores 2.
     */
    public void increaseLevelId() {
        this.levelId = getLevelId();
        this.levelId++;
        this.prefs.edit().putInt("level_id", this.levelId).apply();
    }

    public int getSpCount() {
        return this.prefs.getInt("sp_ct", 0);
    }

    /**
     * Increments sp_ct by one; the cached field only holds the value just written.
     */
    public void increaseSpCount() {
        this.spCountCache = getSpCount();
        this.spCountCache++;
        this.prefs.edit().putInt("sp_ct", this.spCountCache).apply();
    }

    public float getAtInterstitialValue() {
        return this.prefs.getFloat("at_interstitial_value", 0.0f);
    }

    /**
     * Adds to a persisted float running total and returns the new total, for example 0.5 + 0.25
     * gives 0.75.
     */
    public float addAtInterstitialValue(float earnValue) {
        float total = getAtInterstitialValue() + earnValue;
        this.prefs.edit().putFloat("at_interstitial_value", total).apply();
        return total;
    }

    public float getAtRewardValue() {
        return this.prefs.getFloat("at_reward_value", 0.0f);
    }

    /**
     * Same accumulation as addAtInterstitialValue, kept under at_reward_value.
     */
    public float addAtRewardValue(float earnValue) {
        float total = getAtRewardValue() + earnValue;
        this.prefs.edit().putFloat("at_reward_value", total).apply();
        return total;
    }

    /**
     * Serialized as a JSON array. getUserGuideSteps parses it back as a raw List, so numbers
     * return as Double, for example [1, 2] becomes [1.0, 2.0].
     */
    public void saveUserGuideSteps(List stepList) {
        String user_guide_step = new Gson().toJson(stepList, List.class);
        this.prefs.edit().putString("user_guide_step", user_guide_step).apply();
    }

    /**
     * Returns an empty list when no steps were saved.
     */
    public List getUserGuideSteps() {
        return new Gson().fromJson(this.prefs.getString("user_guide_step", "[]"), List.class);
    }

    public String getUserLoginDate() {
        if (PlacementKeys.isEmpty(this.userLoginDate)) {
            this.userLoginDate = this.prefs.getString("user_login_date", "");
        }
        return this.userLoginDate;
    }

    /**
     * Saves at most once per day: if the stored date equals today, it returns without writing, and
     * a null task is ignored. The task is kept as a nested JSON string under mission_task, next to
     * the date.
     */
    public void saveMissionTask(TaskConfig task) {
        String str = this.prefs.getString("mission_task", "{}");
        Map m = new Gson().fromJson(str, Map.class);
        String day = (String) m.get("today");
        if (day != null && this.getToday().equals(day)) {
            return;
        }
        if (task == null) {
            return;
        }
        m.clear();
        m.put("today", this.getToday());
        m.put("mission_task", new Gson().toJson(task, TaskConfig.class));
        String json = new Gson().toJson(m, Map.class);
        this.prefs.edit().putString("mission_task", json).apply();
    }

    /**
     * Returns null when nothing was saved. The stored date is not checked, so a task saved on an
     * earlier day is still returned.
     */
    public TaskConfig getMissionTask() {
        Gson gson = new Gson();
        String str = this.prefs.getString("mission_task", "{}");
        Map m = gson.fromJson(str, Map.class);
        if (!m.containsKey("mission_task")) {
            return null;
        }
        return gson.fromJson((String) m.get("mission_task"), TaskConfig.class);
    }

    /**
     * Calls reduceCount on the first mission whose key matches, then re-saves the task stamped
     * with today's date. That date stamp means a later saveMissionTask call on the same day is
     * skipped. A saved task must exist, because a null from getMissionTask is dereferenced right
     * away.
     */
    public void completeMission(String missionKey) {
        TaskConfig task= getMissionTask();
        List<MissionConfig> missions = task.getMissions();
        for (int i = 0; i < missions.size(); i++) {
            MissionConfig mission = missions.get(i);
            if(mission.getMissionKey().equals(missionKey)){
                mission.reduceCount();
                break;
            }
        }
        String str = this.prefs.getString("mission_task", "{}");
        Gson gson = new Gson();
        Map m = gson.fromJson(str, Map.class);
        String day = (String) m.get("today");
        m.clear();
        m.put("today", this.getToday());
        m.put("mission_task", gson.toJson(task, TaskConfig.class));
        String json = gson.toJson(m, Map.class);
        this.prefs.edit().putString("mission_task", json).apply();
    }

    private List<RankConfig> rankItems;

    public void setRankItems(List<RankConfig> rankItems) {
        this.rankItems = rankItems;
    }

    /**
     * When nothing is set, a new empty list is returned each time, so items added to it are not
     * kept.
     */
    public List<RankConfig> getRankItems() {
        return this.rankItems == null ? new ArrayList<RankConfig>() : this.rankItems;
    }

    private List<RedEnvelopeBuff> redEnvelopeBuffs;

    public void setRedEnvelopeBuffs(List<RedEnvelopeBuff> redEnvelopeBuffs) {
        this.redEnvelopeBuffs = redEnvelopeBuffs;
    }

    /**
     * May return null, unlike the rank and achievement getters.
     */
    public List<RedEnvelopeBuff> getRedEnvelopeBuffs() {
        return this.redEnvelopeBuffs;
    }

    private SigninConfig signinConfig;

    public void setSigninConfig(SigninConfig config) {
        signinConfig = config;
    }

    /**
     * When no config is set, a new default SigninConfig is returned each time, and it is not
     * stored.
     */
    public SigninConfig getSigninConfig() {
        return signinConfig == null ? new SigninConfig() : signinConfig;
    }

    private RedEnvelopeConfig redEnvelopeConfig;

    public void setRedEnvelopeConfig(RedEnvelopeConfig redEnvelopeConfig) {
        this.redEnvelopeConfig = redEnvelopeConfig;
    }

    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return this.redEnvelopeConfig;
    }

    private List<AchievementModel> achievements = null;

    /**
     * Only ArrayList instances are accepted; other List types and null are ignored, and the
     * previous list is kept.
     */
    public void setAchievements(List<AchievementModel> achievements) {
        if (achievements instanceof ArrayList)
            this.achievements = achievements;
    }

    public List<AchievementModel> getAchievements() {
        return this.achievements == null ? new ArrayList<AchievementModel>() : this.achievements;
    }

    /**
     * Serialized to JSON under state_control. getStateControl parses it back as a raw Map, with
     * "{}" as the default.
     */
    public void setStateControl(Map data) {
        Gson gson = new Gson();
        String jData = gson.toJson(data);
        this.prefs.edit().putString("state_control", jData).apply();
    }

    public Map getStateControl() {
        String jData = this.prefs.getString("state_control", "{}");
        Gson gson = new Gson();
        return gson.fromJson(jData, Map.class);
    }

    public void setUserRebate(int userRebate) {
        this.prefs.edit().putInt("user_rebate", userRebate).apply();
    }

    /**
     * Adds to the stored rebate and returns the new total, for example a stored 10 plus 5 gives
     * 15.
     */
    public int addUserRebate(int userRebate) {
        userRebate += getUserRebate();
        this.prefs.edit().putInt("user_rebate", userRebate).apply();
        return userRebate;
    }

    public int getUserRebate() {
        return this.prefs.getInt("user_rebate", 0);
    }

    public int getRewardAdTimes() {
        return this.prefs.getInt("reward_ad_times", 0);
    }

    /**
     * Counts under reward_ad_times, a separate key from the rewarded_ad_times used by
     * increaseRewardedAdTimes.
     */
    public void increaseRewardAdTimes() {
        this.rewardAdTimesCache = getRewardAdTimes();
        this.rewardAdTimesCache++;
        this.prefs.edit().putInt("reward_ad_times", this.rewardAdTimesCache).apply();
    }

    public int getInterAdTimes() {
        return this.prefs.getInt("inter_ad_times", 0);
    }

    /**
     * Increments inter_ad_times by one; the first call stores 1.
     */
    public void increaseInterAdTimes() {
        this.interAdTimesCache = getInterAdTimes();
        this.interAdTimesCache++;
        this.prefs.edit().putInt("inter_ad_times", this.interAdTimesCache).apply();
    }

    public void setActivation(boolean isActivation) {
        this.prefs.edit().putBoolean("is_activation", isActivation).apply();
    }

    public boolean isActivation() {
        return this.prefs.getBoolean("is_activation", false);
    }

    public float getWithdrawTotal() {
        return this.prefs.getFloat("withdraw_total", 0.0f);
    }

    public int getWithdrawTimes() {
        return this.prefs.getInt("withdraw_times", 0);
    }

    /**
     * Float running total under withdraw_total; the updated sum is returned.
     */
    public float addWithdrawTotal(float val) {
        float total = getWithdrawTotal() + val;
        this.prefs.edit().putFloat("withdraw_total", total).apply();
        return total;
    }

    /**
     * Returns the incremented count, so the first withdrawal returns 1.
     */
    public int increaseWithdrawTimes() {
        int times = getWithdrawTimes();
        times++;
        this.prefs.edit().putInt("withdraw_times", times).apply();
        return times;
    }

    public float getAtSpTotal() {
        return this.prefs.getFloat("at_sp_t", 0.0f);
    }

    /**
     * Running total kept under the key at_sp_t; the new total is returned.
     */
    public float addAtSpTotal(float val) {
        float total = getAtSpTotal() + val;
        this.prefs.edit().putFloat("at_sp_t", total).apply();
        return total;
    }

    public float getIapTotalValue() {
        return this.prefs.getFloat("iap_total_value", 0.0f);
    }

    /**
     * Accumulates purchase value under iap_total_value and returns the updated sum.
     */
    public float addIapTotalValue(float val) {
        float total = getIapTotalValue() + val;
        this.prefs.edit().putFloat("iap_total_value", total).apply();
        return total;
    }

    public int getRewardedAdTimes() {
        return this.prefs.getInt("rewarded_ad_times", 0);
    }

    /**
     * Kept apart from reward_ad_times; each of the two counters changes only through its own
     * increase method.
     */
    public void increaseRewardedAdTimes() {
        this.rewardedAdTimesCache = getRewardedAdTimes();
        this.rewardedAdTimesCache++;
        this.prefs.edit().putInt("rewarded_ad_times", this.rewardedAdTimesCache).apply();
    }

    /**
     * In memory only: null until setReferrer is called, and lost when the process restarts.
     */
    public String getReferrer() {
        return referrer;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 0 means no download id has been stored.
     */
    public long getDownloadApkId() {
        return prefs.getLong("download_apk_id", 0);
    }

    public void setDownloadApkId(long downloadApkId) {
        prefs.edit().putLong("download_apk_id", downloadApkId).apply();
    }

    /**
     * Defaults to 0 when no check time has been recorded.
     */
    public long getLastCheckUpdateTs(){
        return prefs.getLong("last_check_update_ts", 0);
    }
    public void setLastCheckUpdateTs(long ts){
        prefs.edit().putLong("last_check_update_ts",ts).apply();
    }
    /**
     * The package name is appended with no separator, so "pkg" uses the key
     * last_check_update_timespkg, and each package keeps its own count.
     */
    public int getLastCheckUpdateTimes(String packageName){
        String key = "last_check_update_times" + packageName;
        return prefs.getInt(key, 0);
    }
    public void setLastCheckUpdateTimes(int times, String packageName){
        String key = "last_check_update_times" + packageName;
        prefs.edit().putInt(key, times).apply();
    }
}
