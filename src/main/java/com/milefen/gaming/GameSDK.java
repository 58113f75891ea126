/*
 * Starts the SDK once per process and exposes its state through static methods backed by one
 * eagerly created instance. initialize runs on the main thread, reads manifest meta-data flags and
 * keys from config.properties, and then hands over to initSdk. initSdk validates more keys in
 * checkConfig, then sets up local config, event storage and client, analytics, error reporting,
 * lifecycle tracking, a heartbeat thread, device identifiers and optional sharing. The initialized
 * flag is set only after all of that, and GalnovioConfig getters refuse to run until then.
 * Activity callbacks count started activities to report foreground and background, while heartbeat
 * results are posted to the main thread for the registered listeners.
 */
package com.milefen.gaming;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.milefen.gaming.analytics.HeartbeatResponseData;
import com.milefen.gaming.toolbox.payment.PayTools;
import com.milefen.gaming.utils.Logger;

import adapters.AdapterConfig;

import channels.YYLChannel;

import util.AppInfo;
import util.DeviceInfoUtils;

import identity.IdentifierUtils;

import share.ShareTraceHelper;

import app.analytics.ErrorReporter;
import app.analytics.EventCache;
import app.analytics.EventClient;
import app.analytics.HeartbeatTask;
import app.analytics.LocalConfigManager;
import app.analytics.SessionIdProvider;
import app.analytics.TrackerIdProvider;

import java.util.Collections;
import java.util.List;

/**
 * In the Application#onCreate method, call {@link GameSDK#initialize(Application)}
 * to start initialize the SDK, for example:
 * <pre><code>
 * public void onCreate() {
 * super.onCreate();
 * <p>
 * GameSDK.initialize(this);
 * }
 * </code></pre>
 * All Apps should initialize the SDK as early as possible, meaning you should initialize the SDK
 * from the top of Application#onCreate().
 */
public class GameSDK {
    /**
     * Log tag shared by every message from this class and from GalnovioConfig.
     */
    private static final String TAG = "GalnovioSDK";
    private final static Logger logger = new Logger(GameSDK.class.getSimpleName());
    /**
     * Becomes true only at the very end of initSdk. A failure in any earlier step therefore leaves
     * it false and does not block another initialize call.
     */
    private static boolean initialized = false;
    private static boolean debugable = false;
    private static boolean loggable = false;
    private static boolean firstHeartBeatSuccess = false;
    /**
     * Read from manifest meta-data. When true, the channel passed to initSdk is used instead of
     * the one read by YYLChannel.
     */
    private static boolean ignoreHume;
    /**
     * Meta-data can only switch this on; a true value set earlier through setTestIap is kept by
     * initialize.
     */
    private static boolean testIap = false;

    private Application application;
    private EventClient eventManager;
    /**
     * Decides whether interstitials may show; both canShowInterstitial methods ask it.
     */
    private ShowFrequencyLimiter interstitialManager = new ShowFrequencyLimiter();
    private HeartbeatTask heartbeatTask;
    private EventCache sharedStore;
    private String appKey;
    private String channel;
    private String wechatAppId;
    private String analyticKey;

    private AdapterConfig adapterConfig;
    private boolean useCoin;

    /**
     * Both listeners are static and may be set before or after initialize; each is checked for
     * null when its event fires.
     */
    private static ServerTimestampListerner timestampListener;
    private static GalnovioAppListener appListener;

    /**
     * Created in initSdk only after checkConfig passes. It is used to deliver heartbeat callbacks
     * on the main thread.
     */
    private Handler mainHandler;

    /**
     * Set by initialize before startInit. isdebugApk, canShowInterstitial(String) and initSdk's
     * setInstallVersion read it.
     */
    private static Context appContext;

    private static GameSDK instance = new GameSDK();

    static boolean checkInitialized(){
        return initialized;
    }



    /**
     * Tracks app visibility in two ways. A count of started activities drives active, resign and
     * the app listener. A process-importance check on pause and stop drives sessions and the
     * foreground or background reports.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private boolean mLastStopIsForeground = false;
        private boolean mIsFirstRun = true;
        private Application mApp;
        private String launchDate;
        /**
         * Example: A starts (count 1, becomes active), B starts (2), A stops (1), B stops (0, goes
         * to background).
         */
        private int activityStartCount = 0;
        private boolean isInBack = true;

        ActivityLifecycleCallbacks(Application app) {
            mApp = app;
        }

        /**
         * True when any running process whose name starts with this app's process name has
         * foreground importance. A null process list gives false, and so does any Throwable, which
         * is also reported.
         */
        private boolean isAppOnForeground(Context context) {
            try{
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null)
                    return false;

                String packageName = AppInfo.getProcessName(context);
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.startsWith(packageName)) {
                        return true;
                    }
                }
            }catch (Throwable e){
                ErrorReporter.report(e,"isAppOnForeground");
            }

            return false;
        }

        // Unused
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            activityStartCount ++;
            // Only the 0 to 1 transition counts. isInBack keeps onBecomeActive from running twice
            // without a drop to 0 in between.
            if (activityStartCount == 1) {
                if(isInBack) {
                    isInBack = false;
                    SdkLifecycle.getInstance().onBecomeActive();
                    Log.i(TAG,"onActivityStarted: ");
                    // Each return from background hands PayTools a null response.
                    PayTools.getInstance(GameSDK.appContext).onResp(null);
                }
                if(appListener!= null) {
                    appListener.inForeground();
                }
            }
        }

        // Unused
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStopped(Activity activity) {
            activityStartCount -= 1;

            // Mirrors the start count: the last stop marks the app as in background.
            if(activityStartCount == 0) {
                isInBack = true;
                SdkLifecycle.getInstance().onResignActive();
                if(appListener!= null) {
                    appListener.inBackground();
                }
            }
            // Runs on every stop. If no process of the app is still in the foreground, a new
            // session starts and SdkLifecycle is told about the background.
            mLastStopIsForeground = isAppOnForeground(activity.getApplicationContext());
            if (!mLastStopIsForeground) {
                SessionIdProvider.getInstance().startSession();
                SdkLifecycle.getInstance().onBackground();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Recorded here so that onActivityResumed can tell whether the app is coming back from
            // background.
            mLastStopIsForeground = isAppOnForeground(activity.getApplicationContext());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Coming back from a non-foreground state resets the session id before reporting
            // onForeground.
            if (!mLastStopIsForeground) {
                SessionIdProvider.getInstance().resetSessionId(mApp.getApplicationContext());
                SdkLifecycle.getInstance().onForeground();
            }
            // onLaunch fires once per callbacks object, on the first resume.
            if (mIsFirstRun) {
                SdkLifecycle.getInstance().onLaunch();
                mIsFirstRun = false;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Called for every destroyed activity, not just the last one.
            SdkLifecycle.getInstance().onTerminate();
        }
    }

    /**
     * Synchronized, and returns at once when already initialized. The steps run in a fixed order
     * because later ones read values set by earlier ones, such as analyticKey from checkConfig and
     * the local config manager.
     */
    private synchronized  void initSdk(final Application application, String APP_KEY, String CHANNEL, final InitializeListener initializeListener) {
        final String item = "Galnovio SDK";
        if (initialized) {
            Log.w(TAG, String.format("%s already initialized with APP_KEY '%s'", item, APP_KEY));
            return;
        }

        // checkConfig also fills analyticKey and wechatAppId, which initUmeng, setReferrer and the
        // share setup below depend on.
        if (checkConfig(application)) {
            mainHandler = new Handler(application.getMainLooper());
        } else {
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!");
            Log.e(TAG, String.format("%s init failed.", item));
            Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }

        this.application = application;
        this.appKey = APP_KEY;
        String channelFromFile = YYLChannel.getChannel(application);
        // Channel precedence example: file channel "store" with argument "default" gives "store".
        // If ignoreHume is set or the file channel is empty, the result is "default".
        if(ignoreHume || channelFromFile.length()<=0){
            channelFromFile = CHANNEL;
        }
        this.channel = channelFromFile;

        Log.i(TAG, String.format("%s initialize with APP_KEY '%s' '%s'; SDK version is %s",
                item, APP_KEY, channelFromFile, "2.7.6"));




        // init local config manager
        LocalConfigManager.init(application.getApplicationContext());

        // 设置首次安装时间
        LocalConfigManager.getInstance().setInstallTimeIfAbsent(System.currentTimeMillis());

        // 记录本地app初始化时间
        LocalConfigManager.getInstance().setInitTimeIfAbsent(System.currentTimeMillis());
        // Each run of initSdk that gets past checkConfig counts as one launch.
        LocalConfigManager.getInstance().increaseLaunchTimes();

        // One event cache and one client are shared by analytics, error reporting, lifecycle and
        // the heartbeat.
        sharedStore = new EventCache(application.getApplicationContext());
        eventManager = new EventClient(sharedStore);
        Log.i(TAG, String.format("did: %s, yluid: %s", DeviceInfoUtils.getDeviceId(application), LocalConfigManager.getInstance().getReUserId()));

        // The GDT adapter's "<actionSetId>#<secretKey>" comes from config.properties.
        String dmp = GalnovioConfig.getIdFromConfig("dmp");
        // Adapter parameters are set only when the key has a non-empty value.
        if (!TextUtils.isEmpty(dmp)) {
            GalnovioEvents.adapterParams = Collections.singletonMap("dmp", dmp);
        }
        GalnovioEvents.initUmeng(application.getApplicationContext(),analyticKey,channel, RunMode.Production, eventManager);

        LocalConfigManager.getInstance().setReferrer(analyticKey);
        LocalConfigManager.getInstance().setInstallVersion(AppInfo.getVersionName(appContext));
        LocalConfigManager.getInstance().setInstallChannel(channel);


        // Adapter setup in this listener logs a failure and still marks itself done, so through
        // that method it is attempted at most once.
        LocalConfigManager.setConfigListener(new LocalConfigManager.ConfigListener() {
            private boolean mAdaptersInitialized = false;

            @Override
            public void onLocalConfigUpdated() {
            }

            private void initAdapterConfigurations()
            {
                if (!mAdaptersInitialized) {
                    logger.debugLog("initialize adapters");

                    try {
                        adapterConfig.init(application.getApplicationContext());
                    } catch (Exception e) {
                        Log.e(TAG, "fatal! Fail to init adapters");
                    }

                    mAdaptersInitialized = true;
                } else {
                    logger.debugLog("adapter config manager already initialized ");
                }
            }
        });


        ErrorReporter.init(application.getApplicationContext(), eventManager);
        SdkLifecycle.init(application.getApplicationContext(), eventManager);

        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(application));


        // The heartbeat runs on its own thread. Its callbacks post listener work to mainHandler,
        // and both success callbacks set firstHeartBeatSuccess.
        heartbeatTask = new HeartbeatTask(application.getApplicationContext(), sharedStore, eventManager);
        heartbeatTask.setListener(new HeartbeatTask.HeartbeatListener() {
            @Override
            public void onFirstHeartbeatSuccess() {
                if(initializeListener != null){
                    mainHandler.post(initializeListener::onFinished);
                }
                firstHeartBeatSuccess = true;
            }

            private void notifyTimestamp(HeartbeatResponseData data){
                timestampListener.onGetServerTimestamp(data.getServerTime());
            }

            @Override
            public void onHeartbeatSuccess(HeartbeatResponseData data){
                if(timestampListener != null){
                    mainHandler.post(()->notifyTimestamp(data));
                }
                firstHeartBeatSuccess = true;
            }
        });
        new Thread(heartbeatTask).start();

        // On Android Q and later, receiving identifiers activates SdkLifecycle once; on O to P,
        // activation happens in onRequestPermissions instead.
        IdentifierUtils.getIdentifiers(application, new IdentifierUtils.OaidCallback() {
            @Override
            public void OnGetOaid(String oaid) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if(SdkLifecycle.isActivated()) return;
                    SdkLifecycle.activate();
                }
            }
        });

        logger.infoLog("is debug apk: " + isdebugApk());

        // Sharing is set up only for a non-empty id that is not made of x characters alone, e.g.
        // "xxxx" is skipped.
        if(wechatAppId!=null && !wechatAppId.isEmpty() && !wechatAppId.matches("[x]{1,}")){
            GalnovioShare.init(application, wechatAppId);
        }

        // Because this runs last, GalnovioConfig getters throw until every step above has
        // completed.
        initialized = true;
    }

    private GameSDK(){}

    public static void configShareTrace(Application application){
        ShareTraceHelper.configure(application);
    }

    /**
     * Check if the analytic key and channel can be found in config.properties.
     *
     * @return whether all item found.
     */
    private boolean checkConfig(Application application) {
        ApplicationInfo ai = null;

        // A failed package lookup ends the check with false before any key is read.
        try {
            ai = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "fail to check umeng meta-data", e);
            return false;
        }

        // Both keys must be non-empty. The channel is only validated here, while analyticKey and
        // wechatAppId are stored on the instance.
        String keyKey = "mGameId_analytic_key";
        String keyChannel = "mGameId_analytic_channel";
        analyticKey = GalnovioConfig.getIdFromConfig(keyKey);
        String channel = GalnovioConfig.getIdFromConfig(keyChannel);
        wechatAppId = GalnovioConfig.getIdFromConfig("wechat_appid");


        if (TextUtils.isEmpty(analyticKey)) {
            Log.e(TAG, String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties", keyKey));
            return false;
        } else if (TextUtils.isEmpty(channel)) {
            Log.e(TAG, String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties", keyChannel));
            return false;
        }

        return true;
    }

    /**
     * This method can be called before or after #{@link #initialize(Application)}.
     *
     * @return AppKey of this SDK.
     */
    public static String getAppKey() {
        // Null until initSdk has run.
        return instance.appKey;
    }

    public static String getAppName(){
        return AppInfo.getAppName(getMainContext());
    }

    /**
     * Returns null until initSdk sets the channel.
     */
    public static String getChannel() {
        if(instance != null){
            return instance.channel;
        }
        return "";
    }

    public static Context getMainContext(){
        // Null before initSdk. getAppName, getVersionName and getGalnovioDeviceId then receive null.
        return instance.application;
    }

    /**
     * @return Version name of the App.
     */
    public static String getVersionName() {
        return AppInfo.getVersionName(getMainContext());
    }


    /**
     * Returns the device id used by the SDK.
     */
    public static String getGalnovioDeviceId() {
        return TrackerIdProvider.getInstance().getTrackerId(getMainContext());
    }


    private static void startInit(Application application, String appKey, String channel, InitializeListener initializeListener) {
        instance.initSdk(application, appKey, channel, initializeListener);
    }

    /**
     * Please call this method as early as possible, for more details refer to
     * {@linkplain GameSDK}. If you need to know when initialize is finished, please pass
     * an InitializeListener to {@linkplain #initialize(Application, InitializeListener)}.
     *
     * @param application Application of the App.
     *                    See also {@link Application#onCreate()}
     */
    public static void initialize(final Application application) {
        initialize(application, null);
    }

    /**
     * Same as {@link GameSDK#initialize(Application)}, please call this method
     * as early as possible. When the first heartbeat succeeds, {@link InitializeListener#onFinished()}
     * will be triggered on the main thread.
     *
     * @param application Application of the App.
     *                    See also {@link Application#onCreate()}
     * @param listener    The listener that will be triggered after initialize is finished.
     */
    public static void initialize(final Application application, InitializeListener listener) {
        Log.i(TAG,"start init");
        try {
            // Off the main thread it only logs and returns, leaving the SDK uninitialized.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Log.e(TAG, String.format("%s can only be initialized on the main thread.", "Galnovio SDK"));
                return;
            }

            DeviceInfoUtils.init(application);

            // Set before the meta-data checks, so even an early return below leaves it available
            // to isdebugApk.
            appContext = application.getApplicationContext();

            final PackageManager pm = application.getPackageManager();
            final String packageName = application.getPackageName();
            //Fetch meta-data
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // Without any meta-data nothing further runs, even though only flags with defaults are
            // read from it.
            if (ai.metaData == null) {
                Log.e(TAG, "<meta-data> not found in <application> in AndroidManifest.xml");
                return;
            }


            String appKey = GalnovioConfig.getIdFromConfig("mYLAppKey");
            String channelFromConfig = GalnovioConfig.getIdFromConfig("mGameId_analytic_channel");
            final Bundle metaData = ai.metaData;
            GameSDK.debugable = metaData.getBoolean("GALNOVIO_DEBUGABLE", false);
            GameSDK.loggable = metaData.getBoolean("GALNOVIO_LOGGABLE",false);
            // Bundle.getBoolean without a default yields false when the key is absent.
            GameSDK.ignoreHume = metaData.getBoolean("GALNOVIO_IGNORE_HUME");
            if(!GameSDK.testIap){
                GameSDK.testIap =  metaData.getBoolean("GALVAREL_IAP_TEST",false);
            }

            // The channel check repeats one made in checkConfig; the app key is checked only here.
            if (TextUtils.isEmpty(appKey)) {
                Log.e(TAG, String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties", "mYLAppKey"));
                return;
            } else if (TextUtils.isEmpty(channelFromConfig)) {
                Log.e(TAG, String.format("assets/config.properties does not contain %s or value is empty. Please check your config.properties", "mGameId_analytic_channel"));
                return;
            }

            assert appKey != null;
            assert channelFromConfig != null;
            startInit(application, appKey, channelFromConfig, listener);
        } catch (Throwable ex) {
            Log.e(TAG, "Fail to initialize Game SDK", ex);
            logger.printStackTrace(ex);
        }
        Log.i(TAG,"complete init");
    }

    public static boolean isCloseSplashAd() {
        return LocalConfigManager.getInstance().shouldCloseSplash();
    }

    /**
     * @return Whether this App is in debugable mode.
     */
    public static boolean isDebugable() {
        return GameSDK.debugable;
    }

    /**
     * Set from the heartbeat callbacks; it stays false until one heartbeat has succeeded.
     */
    public static boolean isFirstHeartBeatSuccess(){
        return firstHeartBeatSuccess;
    }

    /**
     * @return Whether this SDK has been initialized.
     */
    public static boolean isInitialized() {
        return GameSDK.initialized;
    }

    /**
     * @return Whether log is enabled in this App.
     */
    public static boolean isLoggable() {
        return GameSDK.loggable;
    }

    public static boolean isTestIap(){
        return testIap;
    }
    public static boolean isUseCoin(){
        return instance.useCoin;
    }

    /**
     * Any exception, such as a null appContext before initialize, gives false.
     */
    public static boolean isdebugApk() {
        try {
            return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        }catch (Exception ignored){
        }
        return false;
    }

    /**
     * Only API 26 to 28 activate SdkLifecycle here, and only once; other versions just log.
     */
    public static void onRequestPermissions(int requestCode, String[] permissions, int[] grantResults){
        int osVersion = Build.VERSION.SDK_INT;
        Log.i(TAG,"onRequestPermissions: "+requestCode +" version: "+osVersion);
        if(osVersion< Build.VERSION_CODES.Q && osVersion>= Build.VERSION_CODES.O) {
            if(SdkLifecycle.isActivated()) return;
            SdkLifecycle.activate();
        }
    }

    public static boolean canShowInterstitial(){
        return instance.interstitialManager.canShow();
    }

    /**
     * Every call counts a trigger for the placement. The show time is recorded only when showing
     * is allowed, before the trigger stats receive the outcome.
     */
    public static boolean canShowInterstitial(String placementId){
        boolean canShow = instance.interstitialManager.canShowPlacement(placementId);
        PlacementStats.getInstance(appContext).incrementInterstitialTrigger(placementId);
        if(canShow) {
            PlacementStats.getInstance(appContext).recordInterstitialTime(placementId);
        }
        PlacementStats.getInstance(appContext).updateInterstitialTrigger(canShow,placementId);
        return canShow;
    }

    public static void setUseCoin(boolean useCoin){
        instance.useCoin=useCoin;
    }
    public static void setTestIap(boolean test){
        testIap =test;
    }
    public static void shouldCloseSplashAd(boolean close) {
        LocalConfigManager.getInstance().setShouldCloseSplash(close);
    }

    public static void setAppListener(GalnovioAppListener listener){
        appListener = listener;
    }
    public static void setTimestampListerner(ServerTimestampListerner listener){
        timestampListener = listener;
    }

    public interface InitializeListener {
        /**
         * Will be trigged when initialize is finished.
         */
        void onFinished();
    }

    /**
     * inForeground fires when the started-activity count goes from 0 to 1, and inBackground when
     * it returns to 0.
     */
    public interface GalnovioAppListener {
        void inForeground();
        void inBackground();
    }

    /**
     * Receives the server time from each successful heartbeat, on the main thread.
     */
    public interface ServerTimestampListerner{
        void onGetServerTimestamp(long serverTime);
    }
}
