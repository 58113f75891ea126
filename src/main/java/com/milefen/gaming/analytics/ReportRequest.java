/*
 * Defines the common envelope shared by every report. The context constructor takes one snapshot
 * of app, OS, device, identifier, network and locally stored user and A/B fields, and subclasses
 * then attach their items through dataList. toJson turns the whole object into JSON with Gson and
 * keeps only @Expose fields. fromJson rebuilds an instance under the same exposure rule, through
 * the no-argument constructor, without re-reading the device. A cached JSON string, once set,
 * replaces serialization, and a static counter hands out event serial numbers across all reports
 * in the process.
 */
package com.milefen.gaming.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.SdkLifecycle;

import app.analytics.LocalConfigManager;
import app.analytics.ProcessIdProvider;
import app.analytics.TrackerIdProvider;
import identity.IdentifierUtils;
import util.AppInfo;
import util.DeviceInfoUtils;
import util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 需要被上报的类继承这个类
 */

public abstract class ReportRequest<T> {

    /**
     * Package-private so subclass constructors can set it. It stays null for GenericReport, since
     * nothing assigns it on that path.
     */
    @Expose
    @SerializedName("mt")
    /* package */ String messageType;

    /**
     * Both directions are disabled, so cacheId is never written to or read from JSON and stays
     * local.
     */
    @Expose(deserialize = false, serialize = false)
    private int cacheId;

    /**
     * Replaced as a whole by setDataList; the reference is kept, not copied, so later edits to the
     * caller's list show up in the JSON.
     */
    @Expose
    @SerializedName("data")
    /* package */ List<T> dataList;

    @Expose
    @SerializedName("ak")
    private String appKey;

    @Expose
    @SerializedName("svc")
    private int serviceCode;

    @Expose
    @SerializedName("pkg")
    private String packageName;

    @Expose
    @SerializedName("dname")
    private String displayName;

    @Expose
    @SerializedName("vn")
    private String versionName;

    @Expose
    @SerializedName("vc")
    private int versionCode;

    @Expose
    @SerializedName("pf")
    private String platform;

    @Expose
    @SerializedName("osv")
    private String osVersion;

    @Expose
    @SerializedName("osvc")
    private int osApiLevel;

    @Expose
    @SerializedName("lon")
    private String longitude;

    @Expose
    @SerializedName("lat")
    private String latitude;

    @Expose
    @SerializedName("o")
    private String origin;

    @Expose
    @SerializedName("tz")
    private String timeZone;

    @Expose
    @SerializedName("ts")
    private long timestamp;

    @Expose
    @SerializedName("lang")
    private String language;

    @Expose
    @SerializedName("dt")
    private String deviceType;

    @Expose
    @SerializedName("screen")
    private String screenSize;

    @Expose
    @SerializedName("imei")
    private String imei;

    @Expose
    @SerializedName("imsi")
    private String imsi;

    @Expose
    @SerializedName("aid")
    private String androidId;

    @Expose
    @SerializedName("aaid")
    private String advertisingId;

    @Expose
    @SerializedName("idfa")
    private String idfa;

    @Expose
    @SerializedName("yldid")
    private String yldId;

    @Expose
    @SerializedName("ua")
    private String userAgent;

    @Expose
    @SerializedName("man")
    private String manufacturer;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("carrier")
    private String carrier;

    @Expose
    @SerializedName("nt")
    private String networkType;

    @Expose
    @SerializedName("pid")
    private String pid;

    @Expose
    @SerializedName("channel")
    private String channel;

    @Expose
    @SerializedName("umid")
    private String umid;

    @Expose
    @SerializedName("at")
    private long appTime;

    @Expose
    @SerializedName("uak")
    private String userAccessKey;

    private String endpoint;

    /**
     * Boxed so it can stay null and be left out of the JSON when no nonzero stored id exists.
     */
    @Expose
    @SerializedName("uid")
    private Long userId;

    @Expose
    @SerializedName("iv")
    private String installVersion;

    @Expose
    @SerializedName("ic")
    private String installCode;

    @Expose
    @SerializedName("puid")
    private Long parentUserId;

    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("bi")
    private String buildInfo;

    @Expose
    @SerializedName("oaid")
    private String oaid;

    /**
     * The context constructor sets this to true. An instance built by fromJson takes whatever "is"
     * holds, and false when the key is absent.
     */
    @Expose
    @SerializedName("is")
    private boolean valid;


    @Expose
    @SerializedName("u_age")
    private String userAge;

    @Expose
    @SerializedName("u_gender")
    private String userGender;

    @Expose
    @SerializedName("density")
    private float density;

    @Expose
    @SerializedName("ug")
    private String userGroup;

    /**
     * Not exposed. Once set, it is returned by toJson instead of the live fields.
     */
    private String cachedJson = null;

    /* package */ static long eventSerial;

    static public ReportRequest fromJson(String json, Class cls) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return (ReportRequest) gson.fromJson(json, cls);
    }

        public List<T> getEvents() {
            return dataList;
        }

        /**
         * Synchronizing on the class makes the increment-and-read atomic across threads. The
         * counter starts at 0 in each process, so the first call returns 1 and numbering restarts
         * with the process.
         */
        public static long nextEventSn() {
            synchronized (ReportRequest.class) {
                eventSerial++;
                return eventSerial;
            }
        }

        public void setCacheId(int cacheId) {
            this.cacheId = cacheId;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public void setDataList(List<T> dataList) {
            this.dataList = dataList;
        }

        public int getCacheId() {
            return cacheId;
        }

        /**
         * While non-null, this string is what toJson returns, so field changes made afterwards are
         * not reflected; passing null restores live serialization.
         */
        public void setCachedJson(String cachedJson) {
            this.cachedJson = cachedJson;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getMessageType() {
            return messageType;
        }

        public long getTimestamp() {
            return timestamp;
        }

    /**
     * Leaves every field at its default. Gson can construct instances through it, and
     * GenericReport, which declares no constructor, goes through it.
     */
    public ReportRequest() {
    }

    public ReportRequest(Context context) {

        appKey = GameSDK.getAppKey();

        serviceCode = 101;

        packageName = AppInfo.getPackageName(context);
        displayName = AppInfo.getAppName(context);

        versionName = AppInfo.getVersionName(context);
        versionCode = AppInfo.getVersionCode(context);

        platform = "android";
        osVersion = Build.VERSION.RELEASE;
        osApiLevel = Build.VERSION.SDK_INT;

        TimeZone tz = TimeZone.getDefault();
        timeZone = tz.getID();
        timestamp = System.currentTimeMillis();
        language = DeviceInfoUtils.getLanguage();
        // Sends "table" when isTablet is true and "phone" otherwise.
        deviceType = DeviceInfoUtils.isTablet(context) ? "table" : "phone";
        DisplayMetrics metrics = DeviceInfoUtils.getDisplayMetrics(context);
        // Width comes first, e.g. 1080 by 2340 pixels becomes "1080x2340".
        screenSize = "" + metrics.widthPixels + "x" + metrics.heightPixels;

        imei = DeviceInfoUtils.getImei(context);
        imsi = DeviceInfoUtils.getImsi(context);

        androidId = DeviceInfoUtils.getAndroidId(context);
        advertisingId = DeviceInfoUtils.getAdvertisingId(context);

        // 默认使用IMEI作为用户唯一标志符
        idfa = (TextUtils.isEmpty(imei) ? DeviceInfoUtils.getAndroidId(context) : imei);

        // The identifier getters above and below each return their value as-is, so fields they
        // leave null are simply omitted by toJson.
        yldId = TrackerIdProvider.getInstance().getTrackerId(context);

        // Filled only before activation; afterwards the field stays null and "ua" is left out. The
        // user agent is read from GameSDK's main context, not from the context passed in.
        if (!SdkLifecycle.isActivated()) {
            userAgent = DeviceInfoUtils.getUserAgent(GameSDK.getMainContext());
        }

        manufacturer = Build.MANUFACTURER;
        model = DeviceInfoUtils.getModel(context);
        carrier = DeviceInfoUtils.getCarrier(context);
        networkType = NetworkUtil.getNetworkType(context);

        pid = ProcessIdProvider.getInstance().getProcessId(context);

        channel = GameSDK.getChannel();

        umid = UMConfigure.getUMIDString(context);

        appTime = LocalConfigManager.getInstance().getActTime();

        userAccessKey = LocalConfigManager.getInstance().getReferrer();

        // Starts each report with an empty list so getEvents never returns null for context-built
        // reports; subclasses replace it through setDataList.
        dataList = new ArrayList<T>();

        // Both checks are needed: a null id would throw on intValue, and a zero id counts as no id
        // and leaves userId null.
        if(LocalConfigManager.getInstance().getReUserId() != null && LocalConfigManager.getInstance().getReUserId().intValue() != 0) {
            userId = LocalConfigManager.getInstance().getReUserId().longValue();
        }

        installVersion = LocalConfigManager.getInstance().getInstallVersion();
        installCode = LocalConfigManager.getInstance().getInstallChannel();
        // Only positive stored values are sent; zero or a negative value leaves "puid" null and
        // absent.
        if (LocalConfigManager.getInstance().getParentUserId() > 0L) {
            parentUserId = LocalConfigManager.getInstance().getParentUserId();
        }

        status = LocalConfigManager.getInstance().getExtraId();

        buildInfo = "Build/" + Build.ID;
        oaid = IdentifierUtils.getOaid(context);

        valid = true;

        // Packs three A/B values into "sampling,ab_group,group_id". For example, sampling 3.0,
        // ab_group "B" and group_id 12.0 give "3,B,12", and a map with only ab_group "B" gives
        // ",B,". Both commas are always written, so the positions stay fixed. An empty map leaves
        // userGroup null.
        if (!LocalConfigManager.getAbTestMap().isEmpty()) {
            Map ab = LocalConfigManager.getAbTestMap();
            userGroup = "";
            if(ab.containsKey("sampling")) {
                // The double-then-int cast truncates toward zero, so 3.7 becomes "3". It needs the
                // value to be a boxed Double; any other type throws ClassCastException here.
                userGroup += (int)(double) ab.get("sampling") + "";
            }
            userGroup += ",";
            if(ab.containsKey("ab_group")) {
                userGroup += ab.get("ab_group") + "";
            }
            userGroup += ",";
            if(ab.containsKey("group_id")) {
                userGroup += (int)(double) ab.get("group_id") + "";
            }
        }
    }

    public String toJson() {
        if (cachedJson != null) {
            return cachedJson;
        }
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }
}
