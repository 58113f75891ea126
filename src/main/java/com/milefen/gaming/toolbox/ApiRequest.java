/*
 * Builds the shared request body that the SDK's network calls turn into JSON with Gson, mapping
 * each field to a short key through @SerializedName. The constructor fills app, device, install
 * and user identifiers from the Context and from static GameSDK and LocalConfigManager state.
 * Setters then add the fields for one call, such as score, item, amount, rank or order data. The
 * constructor reads everything once, so the timestamp and identifiers are those of the moment the
 * object was built. Set userId or appKey before calling buildToken, because the token signs the
 * values those fields hold at that call.
 */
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

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 接口请求通用参数
 */
public class ApiRequest {
    @SerializedName("multiple")
    public Integer multiple;

    @Expose
    @SerializedName("amount")
    private Integer amount;

    @Expose
    @SerializedName("level")
    private String level;

    @Expose
    @SerializedName("score")
    private int score;

    @Expose
    @SerializedName("data")
    private Map data;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("desc")
    private String description;

    @Expose
    @SerializedName("au")
    private String authToken;

    @Expose
    @SerializedName("ii")
    private Integer itemId;

    @Expose
    @SerializedName("type")
    private Integer type;

    @Expose
    @SerializedName("pt")
    private int payType;

    @Expose
    @SerializedName("mhtOrderNo")
    private String merchantOrderNo;

    @Expose
    @SerializedName("placekey")
    private String placeKey;

    @Expose
    @SerializedName("reid")
    private Long redEnvelopeId;

    @Expose
    @SerializedName("ri")
    private int rankIndex;

    @Expose
    @SerializedName("pct")
    private String percent;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("ie")
    private Boolean isEnabled;

    @Expose
    @SerializedName("av")
    private String appVersion;

    @Expose
    @SerializedName("avc")
    private Integer appVersionCode;

    @Expose
    @SerializedName("sv")
    private Integer sdkVersion;

    @Expose
    @SerializedName("pkg")
    private String packageName;

    @Expose
    @SerializedName("vn")
    private String versionName;

    @Expose
    @SerializedName("vc")
    private int versionCode;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("dt")
    private String deviceType;

    @Expose
    @SerializedName("imei")
    private String imei;

    @Expose
    @SerializedName("aid")
    private String androidId;

    @Expose
    @SerializedName("aaid")
    private String adId;

    @Expose
    @SerializedName("yldid")
    private String galnovioDeviceId;

    @Expose
    @SerializedName("uid")
    private Integer userId;

    @Expose
    @SerializedName("ts")
    private long timestamp;

    @Expose
    @SerializedName("at")
    private long appTime;

    @Expose
    @SerializedName("umid")
    private String umengId;

    @Expose
    @SerializedName("channel")
    private String channel;

    @Expose
    @SerializedName("uak")
    private String userAuthKey;

    @Expose
    @SerializedName("pid")
    private Integer productId;

    @Expose
    @SerializedName("iv")
    private String initVersion;

    @Expose
    @SerializedName("ic")
    private String installChannel;

    @Expose
    @SerializedName("rankType")
    private int rankType;

    @Expose
    @SerializedName("is")
    private boolean isSdk;

    @Expose
    @SerializedName("puid")
    private Long parentUserId;

    @Expose
    @SerializedName("debug")
    private boolean debug;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("bi")
    private String buildInfo;

    @Expose
    @SerializedName("oaid")
    private String oaid;

    @Expose
    @SerializedName("ua")
    private String userAgent;

    @Expose
    @SerializedName("sk")
    private String sessionKey;

    @Expose
    @SerializedName("rk")
    private String rankKey;

    @Expose
    @SerializedName("ug")
    private String userGroup;

    @Expose
    @SerializedName("ak")
    private String appKey;


    /**
     * Values are read here, not at send time. A request built before GameSDK or LocalConfigManager
     * state changes still carries the old values.
     */
    public ApiRequest(Context context) {
        appKey = GameSDK.getAppKey();
        isEnabled = DeviceStateUtils.isEnabled(context);
        appVersion = AppInfo.getVersionName(context);
        appVersionCode = AppInfo.getVersionCode(context);
        // This SDK version number is fixed and does not depend on the host app's appVersionCode.
        sdkVersion = 101;
        packageName = AppInfo.getPackageName(context);
        // The av and vn keys carry the same version name, and avc and vc carry the same version
        // code.
        versionName = AppInfo.getVersionName(context);
        platform = "android";
        versionCode = AppInfo.getVersionCode(context);
        // Sends the literal strings "table" for tablets and "phone" otherwise, and the server
        // receives exactly these strings.
        deviceType = DeviceInfoUtils.isTablet(context) ? "table" : "phone";
        imei = DeviceInfoUtils.getImei(context);
        androidId = DeviceInfoUtils.getAndroidId(context);
        adId = DeviceInfoUtils.getAdvertisingId(context);
        // The tracker id is also one of the four values that buildToken signs.
        galnovioDeviceId = TrackerIdProvider.getInstance().getTrackerId(context);

        Integer reUserId = LocalConfigManager.getInstance().getReUserId();
        // A missing, zero or negative stored id becomes null. Gson skips null fields by default,
        // so the uid key is then left out of the JSON.
        userId = reUserId != null && reUserId > 0 ? reUserId : null;

        // The timestamp is set only here. buildToken signs it, so a request that is reused later
        // still carries the time it was built.
        timestamp = System.currentTimeMillis();
        appTime = LocalConfigManager.getInstance().getActTime();
        umengId = UMConfigure.getUMIDString(context);
        channel = GameSDK.getChannel();
        userAuthKey = LocalConfigManager.getInstance().getReferrer();
        productId = LocalConfigManager.getInstance().getSessionCount();
        initVersion = LocalConfigManager.getInstance().getInstallVersion();
        installChannel = LocalConfigManager.getInstance().getInstallChannel();
        // parentUserId stays null unless the stored parent id is positive.
        if (LocalConfigManager.getInstance().getParentUserId() > 0) {
            parentUserId = LocalConfigManager.getInstance().getParentUserId();
        }

        // True when the APK is a debug build and debugging is allowed. It is also true whenever
        // logging is on, whatever the build type.
        debug = (GameSDK.isdebugApk() && GameSDK.isDebugable()) || GameSDK.isLoggable();
        // Build.ID is the platform build label, and it is sent with the prefix "Build/".
        buildInfo = "Build/" + Build.ID;
        oaid = IdentifierUtils.getOaid(context);
        // The user agent is gathered only while the SDK is not yet activated; after activation ua
        // stays null. It is read from GameSDK's main context, not from the context passed in.
        if (!SdkLifecycle.isActivated()) {
            this.userAgent = DeviceInfoUtils.getUserAgent(GameSDK.getMainContext());
        }

        isSdk = true;

        // Packs the A/B test map into "sampling,ab_group,group_id". Both commas are always
        // written, so a missing key leaves an empty slot: a map holding only ab_group "B" gives
        // ",B,". If the map is empty, userGroup stays null.
        if (!LocalConfigManager.getAbTestMap().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Map<String, Object> abTestMap = LocalConfigManager.getAbTestMap();
            if (abTestMap.containsKey("sampling")) {
                // The sampling and group_id values are cast to Double, and intValue drops the
                // fraction: 50.0 becomes 50 and 12.7 becomes 12.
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
            // Worked example: sampling 50.0, ab_group "B" and group_id 3.0 give "50,B,3".
            this.userGroup = sb.toString();
        }
    }

    /**
     * Signs appKey, timestamp, userId and galnovioDeviceId, concatenated in that order. A null userId
     * is formatted as the text "null". Later setUserId or setAppKey calls are not re-signed until
     * this runs again.
     */
    public void buildToken() {
        // %s prints the long timestamp as its decimal value. For example, appKey "k1", timestamp
        // 1234, userId 7 and device id "d" produce the signed text "k112347d". The key string is
        // built from ServerConfig.signatureBytes using the platform default charset.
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
     * Accepts any value, including null or a non-positive id, so the constructor's positive-only
     * filter does not apply here.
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

    /**
     * The constructor never sets ip, so the ip key is sent only after this call.
     */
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

    @Expose
    @SerializedName("ip")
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
