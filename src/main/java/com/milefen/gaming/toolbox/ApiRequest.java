package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Build;

import app.analytics.LocalConfigManager;
import app.analytics.TrackerIdProvider;

import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkLifecycle;
import com.milefen.gaming.ServerConfig;

import java.util.Map;

import identity.IdentifierUtils;

import util.AppInfo;
import util.DeviceInfoUtils;
import util.DeviceStateUtils;
import util.ResponseChecker;

import r3.a_2;
import r3.c_2;

/**
 * 接口请求通用参数
 */
public class ApiRequest {
    @c_2("multiple")
    public Integer multiple;

    @a_2
    @c_2("amount")
    private Integer amount;

    @a_2
    @c_2("level")
    private String level;

    @a_2
    @c_2("score")
    private int score;

    @a_2
    @c_2("data")
    private Map data;

    @a_2
    @c_2("key")
    private String key;

    @a_2
    @c_2("desc")
    private String description;

    @a_2
    @c_2("au")
    private String authToken;

    @a_2
    @c_2("ii")
    private Integer itemId;

    @a_2
    @c_2("type")
    private Integer type;

    @a_2
    @c_2("pt")
    private int payType;

    @a_2
    @c_2("mhtOrderNo")
    private String merchantOrderNo;

    @a_2
    @c_2("placekey")
    private String placeKey;

    @a_2
    @c_2("reid")
    private Long redEnvelopeId;

    @a_2
    @c_2("ri")
    private int rankIndex;

    @a_2
    @c_2("pct")
    private String percent;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("phone")
    private String phone;

    @a_2
    @c_2("code")
    private String code;

    @a_2
    @c_2("ie")
    private Boolean isEnabled;

    @a_2
    @c_2("av")
    private String appVersion;

    @a_2
    @c_2("avc")
    private Integer appVersionCode;

    @a_2
    @c_2("sv")
    private Integer sdkVersion;

    @a_2
    @c_2("pkg")
    private String packageName;

    @a_2
    @c_2("vn")
    private String versionName;

    @a_2
    @c_2("vc")
    private int versionCode;

    @a_2
    @c_2("platform")
    private String platform;

    @a_2
    @c_2("dt")
    private String deviceType;

    @a_2
    @c_2("imei")
    private String imei;

    @a_2
    @c_2("aid")
    private String androidId;

    @a_2
    @c_2("aaid")
    private String adId;

    @a_2
    @c_2("yldid")
    private String galnovioDeviceId;

    @a_2
    @c_2("uid")
    private Integer userId;

    @a_2
    @c_2("ts")
    private long timestamp;

    @a_2
    @c_2("at")
    private long appTime;

    @a_2
    @c_2("umid")
    private String umengId;

    @a_2
    @c_2("channel")
    private String channel;

    @a_2
    @c_2("uak")
    private String userAuthKey;

    @a_2
    @c_2("pid")
    private Integer productId;

    @a_2
    @c_2("iv")
    private String initVersion;

    @a_2
    @c_2("ic")
    private String installChannel;

    @a_2
    @c_2("rankType")
    private int rankType;

    @a_2
    @c_2("is")
    private boolean isSdk;

    @a_2
    @c_2("puid")
    private Long payUserId;

    @a_2
    @c_2("debug")
    private boolean debug;

    @a_2
    @c_2("token")
    private String token;

    @a_2
    @c_2("bi")
    private String buildInfo;

    @a_2
    @c_2("oaid")
    private String oaid;

    @a_2
    @c_2("ua")
    private String userAgent;

    @a_2
    @c_2("sk")
    private String sessionKey;

    @a_2
    @c_2("rk")
    private String rankKey;

    @a_2
    @c_2("ug")
    private String userGroup;

    @a_2
    @c_2("ak")
    private String appKey;


    /**
     * Device, app and stored values are read once here. Later changes in those sources do not
     * reach this request.
     */
    public ApiRequest(Context context) {
        appKey = GameSDK.getAppKey();
        isEnabled = DeviceStateUtils.isEnabled(context);
        appVersion = AppInfo.getVersionName(context);
        appVersionCode = AppInfo.getVersionCode(context);
        sdkVersion = 101;
        packageName = AppInfo.getPackageName(context);
        versionName = AppInfo.getVersionName(context);
        platform = "android";
        versionCode = AppInfo.getVersionCode(context);
        deviceType = DeviceInfoUtils.isTablet(context) ? "table" : "phone";
        imei = DeviceInfoUtils.getImei(context);
        androidId = DeviceInfoUtils.getAndroidId(context);
        adId = DeviceInfoUtils.getAdId(context);
        galnovioDeviceId = TrackerIdProvider.getInstance().getTrackerId(context);

        // Only a positive stored id is sent. Zero, a negative value or a missing id leaves userId
        // null.
        Integer reUserId = LocalConfigManager.getInstance().getReUserId();
        userId = reUserId != null && reUserId > 0 ? reUserId : null;

        // Fixed at construction and reused by buildToken, so the token signs the construction
        // time, not the send time.
        timestamp = System.currentTimeMillis();
        appTime = LocalConfigManager.getInstance().getActTime();
        umengId = UMConfigure.getUMIDString(context);
        channel = GameSDK.getChannel();
        userAuthKey = LocalConfigManager.getInstance().getReferrer();
        productId = LocalConfigManager.getInstance().getSessionCount();
        initVersion = LocalConfigManager.getInstance().getInstallVersion();
        installChannel = LocalConfigManager.getInstance().getInstallChannel();
        // payUserId stays null unless the stored parent id is positive.
        if (LocalConfigManager.getInstance().getParentUserId() > 0) {
            payUserId = LocalConfigManager.getInstance().getParentUserId();
        }

        // True for a debug APK that is also debuggable, or whenever logging is enabled.
        debug = (GameSDK.isdebugApk() && GameSDK.isDebugable()) || GameSDK.isLoggable();
        buildInfo = "Build/" + Build.ID;
        oaid = IdentifierUtils.getOaid(context);
        // The user agent is only collected while the SDK is not yet activated; otherwise it stays
        // null.
        if (!SdkLifecycle.isActivated()) {
            this.userAgent = DeviceInfoUtils.getUserAgent(GameSDK.getMainContext());
        }

        isSdk = true;

        // userGroup holds three comma-separated slots: sampling, ab_group, group_id. A missing key
        // leaves its slot empty. {sampling: 30.0, ab_group: "B", group_id: 2.0} gives "30,B,2";
        // with only ab_group it gives ",B,".
        if (!LocalConfigManager.getAbTestMap().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Map<String, Object> abTestMap = LocalConfigManager.getAbTestMap();
            // sampling and group_id must be Double values, or the cast throws ClassCastException.
            // They are truncated, so 30.9 becomes 30.
            if (abTestMap.containsKey("sampling")) {
                sb.append(((Double) abTestMap.get("sampling")).intValue());

            }
            sb.append(",");
            if (abTestMap.containsKey("ab_group")) {
                sb.append(abTestMap.get("ab_group"));
            }
            sb.append(",");
            if (abTestMap.containsKey("group_id")) {
                sb.append(((Double) abTestMap.get("group_id")).intValue());
            }
            this.userGroup = sb.toString();
        }
    }

    /**
     * Signs appKey, timestamp, userId and galnovioDeviceId, concatenated in that order. A null userId
     * is formatted as the text "null". Later setUserId or setAppKey calls are not re-signed until
     * this runs again.
     */
    public void buildToken() {
        this.token = ResponseChecker.sign(String.format("%s%s%s%s", this.appKey, this.timestamp, this.userId, this.galnovioDeviceId), new String(ServerConfig.signatureBytes));
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public void setMultiple(Integer multiple) {
        this.multiple = multiple;
    }

    public void setRedEnvelopeId(Long redEnvelopeId) {
        this.redEnvelopeId = redEnvelopeId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Does not refresh token. Call buildToken afterwards if a token was already built.
     */
    public void setUserId(Integer id) {
        userId = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLevel() {
        return level;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setPlaceKey(String placeKey) {
        this.placeKey = placeKey;
    }

    @a_2
    @c_2("ip")
    private String ip;

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setRankKey(String rankKey) {
        this.rankKey = rankKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
