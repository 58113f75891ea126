/*
 * Connects a game layer to the ad, analytics, remote-config and payment SDKs through one lazily
 * created instance. The three ad formats (video interstitial, image interstitial and rewarded
 * video) load the same way. A public load call marks a request pending and starts an inner load.
 * The inner load builds the ad object and its SDK listener once, and that listener updates the
 * ready and loading flags and reports results only while a request is pending. Results reach two
 * optional sinks: an AndroidListener, given an integer group and result code posted through a
 * Handler onto the shared looper, and a GalnovioAdListener called directly. initSDK has to run
 * first, because the ad objects and PayTools are built from ctx.
 */
package com.galvarel.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.GalnovioAdSDK;
import com.milefen.adsdk.GalnovioInterstitialAd;
import com.milefen.adsdk.GalnovioInterstitialAdListener;
import com.milefen.adsdk.GalnovioInterstitialImageAd;
import com.milefen.adsdk.GalnovioRewardAdListener;
import com.milefen.adsdk.GalnovioRewardAdManager;
import com.milefen.adsdk.activity.GalnovioPolicyActivity;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.payment.PayTools;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import guide.GuideTracker;

/**
 * State for each ad format sits in parallel fields: the ad object (static), its SDK listener, a
 * loading flag that blocks a second load, a pending flag saying a caller waits for the load
 * result, a ready flag, and the placement id kept for reloads.
 */
public class GalnovioGamingSDKBridge {

    /**
     * Assigned only by initSDK and null until initSDK gets a non-null context. It is used to build
     * ad objects, to reach PayTools and as the starting point for findActivity.
     */
    public Context ctx;
    private static GalnovioGamingSDKBridge instance;
    private AndroidListener androidListener;
    private GalnovioAdListener adListener;
    /**
     * Makes initSDK one-shot: once it is true, later calls return before touching ctx or the SDK,
     * even when they pass a different appId or appKey.
     */
    private boolean initialized;

    /**
     * Set by onReward and read when the video closes to choose result 1 (rewarded) or 0. The close
     * handler resets it, so the next view starts ungranted.
     */
    private boolean rewardGranted;
    private static String rebateKey = "u_re";

    /**
     * Created by the first innerLoadVideoAd and reused after that. The placement id it was built
     * with stays fixed for the life of the process.
     */
    public static GalnovioRewardAdManager rewardAd;
    private GalnovioRewardAdListener rewardAdListener;
    /**
     * Stops a second rewardAd.load() while one is in flight. It is cleared by the load-success and
     * load-failure callbacks.
     */
    private boolean rewardAdLoading;
    /**
     * Set by loadVideoAd when a caller waits for a result. The SDK listener reports load success
     * or failure only while it is true, so background reloads after a close stay silent.
     */
    private boolean rewardAdLoadPending;
    private boolean rewardAdReady;
    /**
     * Stored only when the manager is first built. Reloads after a close, an error or a failed
     * readiness check reuse it, and later calls that pass another id do not replace it.
     */
    private String rewardPlacementId;

    public static GalnovioInterstitialAd interstitialAd;
    private GalnovioInterstitialAdListener interstitialAdListener;
    private boolean interstitialLoading;
    private boolean interstitialLoadPending;
    private boolean interstitialReady;
    private String interstitialPlacementId;

    public static GalnovioInterstitialImageAd interstitialImageAd;
    private GalnovioInterstitialAdListener interstitialImageAdListener;
    private boolean interstitialImageLoading;
    private boolean interstitialImageLoadPending;
    private boolean interstitialImageReady;
    private String interstitialImagePlacementId;

    private String splashPlacementId;

    /**
     * Set true by the show and play-start callbacks and false by the close callbacks of all three
     * formats. Being public static, it can be read without the instance.
     */
    public static boolean adIsShown;

    protected Activity activity;
    private static Logger logger = new Logger("GalnovioSDK");
    /**
     * One looper shared by every posted callback. checkOrder, payNow, loadVideoAd and the show
     * methods overwrite it with the calling thread's looper, which is null off a looper thread.
     * Each post replaces a null with the main looper.
     */
    private static Looper looper;


    private GalnovioGamingSDKBridge() {
    }

    /**
     * Creates the instance on first use and returns the same object after that. There is no lock
     * around the null check.
     */
    public static GalnovioGamingSDKBridge getInstance() {
        if (instance == null) {
            instance = new GalnovioGamingSDKBridge();
        }
        return instance;
    }

    /**
     * Static, so logging in the events, logger and ad network layers can be switched together
     * before any instance exists.
     */
    public static void setLogEnabled(boolean isLoggable) {
        GalnovioEvents.setLoggable(isLoggable);
        Logger.setLoggable(isLoggable);
        GalnovioAdSDK.setNetworkLogDebug(isLoggable);
    }

    /**
     * Does nothing when no AndroidListener is set. Otherwise it defers the call to the looper's
     * queue, so the listener runs on that thread instead of the SDK callback thread. Here ad is
     * the callback group (1002, 1003 or 1004 in this class) and code is the result.
     */
    private void postCallbackToUnity(final int ad,final int code, final String msg){
        if (getAndroidListener()!=null){
            if (looper == null){
                looper = Looper.getMainLooper();
            }
            new Handler(looper)
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            getAndroidListener().onCallbackAdToUnity(ad,code, msg);
                        }
                    });
        }
    }

    public boolean canShowInterstitial() {
        return canShowInterstitial(null);
    }

    /**
     * The no-argument overload passes null for extra. The answer comes from GameSDK, and this
     * method only logs and returns it.
     */
    public boolean canShowInterstitial(String extra) {
        boolean canShow = GameSDK.canShowInterstitial(extra);
        logger.infoLog("canShowInterstitial: " + canShow);
        return canShow;
    }

    /**
     * Set true after a product list arrives, even when no AndroidListener is there to receive it.
     */
    boolean productsLoaded;
    /**
     * When true, the next successful product load runs checkOrder, provided orderChecked is still
     * false.
     */
    boolean pendingOrderCheck = false;
    boolean orderChecked = false;
    /**
     * 检查一次待发放的order
     */
    public void checkOrder() {
        // Captures the caller's looper so the order result is posted back to this thread. On a
        // thread without a looper, the post falls back to the main looper.
        looper = Looper.myLooper();
        // Set before the asynchronous check starts, so a product load that completes meanwhile
        // will not start a second check.
        orderChecked = true;
        PayTools.getInstance(ctx).checkMissOrder(new PayTools.CheckNativeOrderListener() {
            @Override
            public void onFailure(GalnovioException e) {
                if (getAndroidListener()!=null){
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed check reports group 2002 with code -1 and an empty message.
                            getAndroidListener().onCallbackAdToUnity(2002,-1, "");
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final int type) {
                if (getAndroidListener()!=null){
                    //1表示 pay order 需要调用getPayMessage 获取内容。 2表示 gift order 需要调用 getGiftMessage 获取内容
                    String message = "";
                    // Any type other than 1 or 2 leaves the message empty but is still forwarded
                    // as the result code.
                    if(type == 1){
                        message = PayTools.getInstance(ctx).getPayMessage();
                    }else if(type ==2 ){
                        message = PayTools.getInstance(ctx).getGiftMessage();
                    }
                    final String finalMessage = message;
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            getAndroidListener().onCallbackAdToUnity(2002,type, finalMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwards the flag to GameSDK unchanged. This bridge keeps no splash state of its own besides
     * the placement id.
     */
    public void closeSplashAd(boolean closeAd) {
        logger.infoLog("closeSplashAd: " + closeAd);
        GameSDK.shouldCloseSplashAd(closeAd);
    }

    public void enterHomeScene() {
        GuideTracker.getInstance().enterHomeScene();
    }

    public void event(String eventName) {
        logger.infoLog("event: " + eventName);
        GalnovioEvents.onEvent(eventName);
    }

    public void eventMap(String eventName, String attributes) {
        logger.infoLog("eventMap: " + eventName + " jsonStr: " + attributes);
        Gson gson = new Gson();
        // Gson maps JSON numbers to Double in a raw Map. A null or empty attributes string yields
        // a null map, and that null is passed on to onEvent.
        Map<String, Object> params = gson.fromJson(attributes, Map.class);
        GalnovioEvents.onEvent(eventName, params);
    }

    public void exitGame() {
        GuideTracker.getInstance().exitGame();
    }

    public void exitHomeScene() {
        GuideTracker.getInstance().exitHomeScene();
    }

    /**
     * Logs the same text as failLevel but records through onLevelFailed, while failLevel uses
     * onLevelFailedOcean. The log line alone does not show which of the two fired.
     */
    public void failGameLevel(String levelId) {
        logger.infoLog("failLevel: " + levelId);
        GalnovioEvents.onLevelFailed(levelId);
    }

    public void failLevel(String levelId) {
        logger.infoLog("failLevel: " + levelId);
        GalnovioEvents.onLevelFailedOcean(levelId);
    }

    /**
     * A stored activity wins. Otherwise the Activity check runs before the ContextWrapper check
     * because an Activity is itself a ContextWrapper. Wrappers are unwrapped recursively through
     * getBaseContext until an Activity or a non-wrapper context is reached. For example, an
     * application context returns null.
     */
    public Activity findActivity(Context context) {
        if (this.activity != null && Activity.class.isInstance(this.activity)) {
            return this.activity;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if ((context instanceof ContextWrapper)) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Pairs with startGameLevel and failGameLevel. finishLevel sends the same level id through
     * onLevelPassedOcean instead.
     */
    public void finishGameLevel(String levelId) {
        logger.infoLog("finishLevel: " + levelId);
        GalnovioEvents.onLevelPassed(levelId);
    }

    public void finishLevel(String levelId) {
        logger.infoLog("finishLevel: " + levelId);
        GalnovioEvents.onLevelPassedOcean(levelId);
    }

    public Map getAbTest() {
        return GalnovioConfig.getAbTest();
    }

    /**
     * Logs an error on every call while no listener is set. Callers check for null first, so a
     * missing listener produces log lines rather than callbacks.
     */
    public AndroidListener getAndroidListener() {
        if (androidListener != null) {
            return androidListener;
        }
        Log.e("GalnovioSDK", " please use GalvarelForAndroid.getInstance to get object");
        return null;
    }

    /**
     * 返回服务器上的值，若服务器没有定义该项，则返回默认值
     */
    public String getCloudConfig(String paramName, String defaultValue) {
        // The default is returned when the server defines no value for paramName.
        return GalnovioConfig.getString(paramName, defaultValue);
    }

    public Map getCloudMapConfig(String paramName, Map defaultValue) {
        return GalnovioConfig.getMap(paramName, defaultValue);

    }

    public String getDeviceId() {
        return GameSDK.getGalnovioDeviceId();
    }

    /**
     * Only registers a login listener, so the product fetch starts after GalvarelActivity reports
     * a successful login. Results use group 2003: code 1 with the product JSON on success, and
     * code 0 with an empty string on login or fetch failure.
     */
    public void getProducts() {
        GalvarelActivity.setLoginListener(new GalvarelActivity.LoginListener() {
            @Override
            public void loginFailure() {
                logger.infoLog("login failure");
                if (getAndroidListener() != null) {
                    // Unlike most callbacks here, this one is not posted to the looper. It runs on
                    // whatever thread delivers the login result, and the same holds for both
                    // product-list outcomes.
                    getAndroidListener().onCallbackAdToUnity(2003,0, "");
                }
            }

            @Override
            public void loginSuccess() {
                logger.infoLog("getProducts");
                PayTools.getInstance(ctx).getProductList(new PayTools.ProductListListener() {
                    @Override
                    public void onFailure(GalnovioException e) {
                        if (getAndroidListener() != null) {
                            getAndroidListener().onCallbackAdToUnity(2003,0, "");
                        }
                    }

                    @Override
                    public void onSuccess(List<CommonResponseDataProduct> productList) {
                        productsLoaded = true;
                        if (getAndroidListener() != null) {
                            ArrayList<GalnovioBridgeProductInfo> products = new ArrayList<>();

                            for (CommonResponseDataProduct item : productList) {
                                GalnovioBridgeProductInfo info = new GalnovioBridgeProductInfo(item);
                                products.add(info);
                            }
                            Gson gson = new Gson();
                            // Each product is wrapped in GalnovioBridgeProductInfo before
                            // serialization, so the JSON carries that class's fields rather than
                            // the raw response objects.
                            String productsJson = new Gson().toJson(products, ArrayList.class);
                            Map productMap = new HashMap();
                            // The list is stored as an already-serialized string, so the outer
                            // JSON nests it as an escaped string. Two products become
                            // {"list":"[{...},{...}]"}, and the receiver has to parse the list
                            // value a second time.
                            productMap.put("list", productsJson);
                            String productMapsJson = gson.toJson(productMap, HashMap.class);

                            getAndroidListener().onCallbackAdToUnity(2003,1, productMapsJson);
                        }
                        // Runs a deferred order check after the products are known. orderChecked
                        // keeps it to one check even if products load again.
                        if (pendingOrderCheck && !orderChecked) {
                            checkOrder();
                        }
                    }
                });
            }

        });
    }

    public String getSplashPlacementId() {
        return splashPlacementId;
    }

    /**
     * An empty string gives an empty map rather than a parse. paramsJson must not be null, because
     * its length is read before any other check.
     */
    public void goFeedbackActivity(String paramsJson) {
        Gson gson = new Gson();
        Map params = null;
        if (paramsJson.length() > 0) {
            params = gson.fromJson(paramsJson, Map.class);
        } else {
            params = new HashMap();
        }
        goFeedbackActivity(params);
    }

    /**
     * Null params become an empty map. User details from GalnovioEvents are merged in last, so
     * they overwrite caller keys of the same name.
     */
    public void goFeedbackActivity(Map params) {
        if (params == null) {
            params = new HashMap();
        }
        params.putAll(GalnovioEvents.getUserDetails());
        GalvarelActivity.goFeedbackActivity(params);
    }

    public void goGameCenter() {
        GuideTracker.getInstance().goGameCenter();
    }

    /**
     * A null context returns before initialized is set, so a later call with a valid context can
     * still initialize.
     */
    public void initSDK(Context context, String appId, String appKey) {
        if (initialized) {
            return;
        }
        logger.infoLog("initSDK: adsdk");
        if (context == null) {
            logger.errorLog("initSDK: context is null");
            return;
        }
        this.ctx = context;
        GalnovioAdSDK.init(context, appId, appKey);
        initialized = true;
    }

    /**
     * Only the first call builds the ad and its listener and stores placementId. Later calls,
     * including the reloads issued by the listener, just start another load unless one is already
     * running.
     */
    public void innerLoadInterstitialAd(String placementId) {
        logger.infoLog("innerLoadInterstitialAd");
        if (interstitialAd == null) {
            interstitialPlacementId = placementId;
            interstitialAd = new GalnovioInterstitialAd(this.ctx, interstitialPlacementId);
            logger.infoLog("AddInterstitialAdListener");

            interstitialAdListener = new GalnovioInterstitialAdListener() {
                @Override
                public void onInterstitialAdClicked() {
                    logger.infoLog("onInterstitialAdClicked");
                    if (getAndroidListener() != null) {
                        // Click reports group 1002 with result 2. The direct adListener call is
                        // independent of whether an AndroidListener exists.
                        postCallbackToUnity(1002,2,"");
                    }
                    if (adListener != null) {
                        adListener.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdClose() {
                    adIsShown = false;
                    logger.infoLog("onInterstitialAdClose");

                    // Clearing ready on close means the next loadInterstitialAd or
                    // interstitialIsReady starts a fresh load instead of offering the spent ad.
                    interstitialReady = false;
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getAndroidListener() != null) {
                                        getAndroidListener().onCallbackAdToUnity(1002,1, "");
                                        // With both listeners set, the direct branch below reloads
                                        // first and sets interstitialLoading. When this posted
                                        // reload runs later it returns early, so load() runs once
                                        // per close.
                                        innerLoadInterstitialAd(interstitialPlacementId);
                                    }
                                }
                            });
                    if (adListener != null) {
                        adListener.onInterstitialAdClose();
                        innerLoadInterstitialAd(interstitialPlacementId);
                    } else {
                        logger.infoLog("madlistener is null");
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(GalnovioAdError galnovioAdError) {
                    // Clearing loading lets the next load attempt proceed. The failure is reported
                    // only to a caller waiting through loadInterstitialAd; background reloads fail
                    // silently.
                    logger.infoLog("onInterstitialAdLoadFail: " + galnovioAdError.toString());
                    interstitialLoading = false;
                    if (interstitialLoadPending) {
                        interstitialLoadPending = false;

                        if (getAndroidListener() != null) {
                            postCallbackToUnity(1002,-1, "");
                        }
                        if (adListener != null) {
                            adListener.onInterstitialAdLoadFail(galnovioAdError);
                        }
                    }
                }

                @Override
                public void onInterstitialAdLoaded() {
                    logger.infoLog("onInterstitialAdLoaded");
                    interstitialLoading = false;
                    // Ready is set even when no request is pending, so a background reload leaves
                    // the ad ready for the next loadInterstitialAd to report at once.
                    interstitialReady = true;
                    if (interstitialLoadPending) {
                        if (getAndroidListener() != null) {
                            postCallbackToUnity(1002,3, "");
                        }
                        if (adListener != null) {
                            adListener.onInterstitialAdLoaded();
                        }
                        interstitialLoadPending = false;
                    }
                }

                @Override
                public void onInterstitialAdShow(Map params) {
                    adIsShown = true;
                    logger.infoLog("onInterstitialAdShow");
                    // postCallbackToUnity checks for a listener itself, so unlike the click
                    // handler no outer check is needed here.
                    postCallbackToUnity(1002,4, "");
                    if (adListener != null) {
                        adListener.onInterstitialAdShow();
                    }
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    logger.infoLog("onInterstitialAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(GalnovioAdError galnovioAdError) {
                    // Also called directly by showInterstitialAd with a null error as its own
                    // not-ready signal. Both callers clear ready, report result 5 and start a
                    // reload.
                    interstitialReady = false;
                    String errMsg = null;
                    if(galnovioAdError == null){
                    }else{
                        errMsg = galnovioAdError.toString();
                    }
                    logger.infoLog("onInterstitialAdVideoError" + errMsg);
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getAndroidListener() != null) {
                                        getAndroidListener().onCallbackAdToUnity(1002,5, "");
                                        innerLoadInterstitialAd(interstitialPlacementId);
                                    }
                                }
                            });
                    if (adListener != null) {
                        logger.infoLog("adlistener in");
                        // A null error is turned into code -1 with a fixed not-ready message, so
                        // adListener always receives a non-null error object.
                        String code = "-1";
                        String msg = "inter is not ready";
                        if(galnovioAdError == null){
                        }else{
                            code = galnovioAdError.getCode();
                            msg = galnovioAdError.getErrMsg();
                        }
                        adListener.onInterstitialAdVideoError(new GalnovioAdError(code ,msg));
                        innerLoadInterstitialAd(interstitialPlacementId);
                    }
                }

                @Override
                public void onInterstitialAdVideoStart() {
                    logger.infoLog("onInterstitialAdVideoStart");
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
        }

        // The loading flag is set before load() and cleared only by the loaded or load-fail
        // callbacks. A load that never calls back would keep blocking new loads.
        if (interstitialLoading) {
            logger.infoLog("innerLoadInterstitialAd ad is loading");
            return;
        } else {
            interstitialLoading = true;
        }

        interstitialAd.load();

    }

    public void innerLoadInterstitialImageAd(String placementId) {
        logger.infoLog("innerLoadInterstitialImageAd");
        // Mirrors innerLoadInterstitialAd for the image interstitial. It uses its own flags, the
        // callback group 1004 and the image methods of GalnovioAdListener.
        if (interstitialImageAd == null) {
            interstitialImagePlacementId = placementId;
            interstitialImageAd = new GalnovioInterstitialImageAd(this.ctx, interstitialImagePlacementId);
            logger.infoLog("AddInterstitialImageAdListener");

            interstitialImageAdListener = new GalnovioInterstitialAdListener() {
                @Override
                public void onInterstitialAdClicked() {
                    logger.infoLog("onInterstitialImageAdClicked");
                    if (getAndroidListener() != null) {
                        postCallbackToUnity(1004,2,"");
                    }
                    if (adListener != null) {
                        adListener.onImageInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdClose() {
                    adIsShown = false;
                    logger.infoLog("onInterstitialImageAdClose");

                    // As with the video interstitial, when both listeners exist the direct reload
                    // sets interstitialImageLoading first and the posted reload returns early.
                    interstitialImageReady = false;
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getAndroidListener() != null) {
                                        getAndroidListener().onCallbackAdToUnity(1004,1, "");
                                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                                    }
                                }
                            });
                    if (adListener != null) {
                        adListener.onImageInterstitialAdClose();
                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                    } else {
                        logger.infoLog("madlistener is null");
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(GalnovioAdError galnovioAdError) {
                    logger.infoLog("onInterstitialImageAdLoadFail: " + galnovioAdError.toString());
                    interstitialImageLoading = false;
                    // Failures are reported only while loadInterstitialImageAd has a request
                    // pending, using group 1004 result -1.
                    if (interstitialImageLoadPending) {
                        interstitialImageLoadPending = false;

                        if (getAndroidListener() != null) {
                            postCallbackToUnity(1004,-1, "");
                        }
                        if (adListener != null) {
                            adListener.onImageInterstitialAdLoadFail(galnovioAdError);
                        }
                    }
                }

                @Override
                public void onInterstitialAdLoaded() {
                    logger.infoLog("onInterstitialImageAdLoaded");
                    interstitialImageLoading = false;
                    interstitialImageReady = true;
                    if (interstitialImageLoadPending) {
                        if (getAndroidListener() != null) {
                            postCallbackToUnity(1004,3, "");
                        }
                        if (adListener != null) {
                            adListener.onImageInterstitialAdLoaded();
                        }
                        interstitialImageLoadPending = false;
                    }
                }

                @Override
                public void onInterstitialAdShow(Map params) {
                    adIsShown = true;
                    logger.infoLog("onInterstitialImageAdShow");

                    postCallbackToUnity(1004,4, "");
                    if (adListener != null) {
                        adListener.onImageInterstitialAdShow();
                    }
                }

                @Override
                public void onInterstitialAdVideoEnd() {
                    logger.infoLog("onInterstitialImageAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(GalnovioAdError galnovioAdError) {
                    // Also reached from showInterstitialImageAd with a null error. It clears
                    // ready, reports 1004 result 5 and triggers a reload of the stored placement.
                    interstitialImageReady = false;
                    String errMsg = null;
                    if(galnovioAdError == null){
                    }else{
                        errMsg = galnovioAdError.toString();
                    }
                    logger.infoLog("onInterstitialImageAdVideoError" + errMsg);
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getAndroidListener() != null) {
                                        getAndroidListener().onCallbackAdToUnity(1004,5, "");
                                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                                    }
                                }
                            });
                    if (adListener != null) {

                        logger.infoLog("Imageadlistener in");
                        String code = "-1";
                        String msg = "interImage is not ready";
                        if(galnovioAdError == null){
                        }else{
                            code = galnovioAdError.getCode();
                            msg = galnovioAdError.getErrMsg();
                        }
                        adListener.onImageInterstitialAdVideoError(new GalnovioAdError(code ,msg));
                        innerLoadInterstitialImageAd(interstitialImagePlacementId);
                    }
                }

                @Override
                public void onInterstitialAdVideoStart() {
                    logger.infoLog("onInterstitialImageAdVideoStart");
                }
            };
            interstitialImageAd.setAdListener(interstitialImageAdListener);
        }

        // Same in-flight guard as the video interstitial, using the image-specific flag.
        if (interstitialImageLoading) {
            logger.infoLog("innerLoadInterstitialImageAd ad is loading");
            return;
        } else {
            interstitialImageLoading = true;
        }

        interstitialImageAd.load();

    }

    /**
     * Builds the manager and listener on the first call only. The loading flag then allows at most
     * one load() in flight, and the listener clears it on loaded or failed.
     */
    public void innerLoadVideoAd(String placementId) {
        logger.infoLog("innerLoadVideoAd: " + placementId + " ctx: " + ctx);

        if (rewardAd == null) {
            rewardPlacementId = placementId;
            logger.infoLog("addRewardVideoListener");
            rewardAd = new GalnovioRewardAdManager(this.ctx, rewardPlacementId);
            // The reward manager also receives the placement id stored in config under the
            // interstitial-reward key, read once when the manager is built.
            rewardAd.setInterstitialPlacementId(GalnovioConfig.getIdFromConfig("mPlacementId_interstitial_reward"));
            rewardAdListener = new GalnovioRewardAdListener() {
                @Override
                public void onReward(Map params) {
                    logger.infoLog("onReward");
                    // Only records the grant. The outcome is reported when the video closes.
                    rewardGranted = true;
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    adIsShown = false;
                    logger.infoLog("onRewardedVideoAdClosed");

                    // Computed before posting because rewardGranted is reset at the end of this
                    // method, before the runnable runs. Reward then close gives result 1; closing
                    // without a reward gives 0.
                    final int result = rewardGranted ? 1 : 0;
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            // Ready is cleared inside the runnable, so between the close and the
                            // runnable's turn on the looper, videoIsReady can still report true.
                            rewardAdReady = false;
                            logger.infoLog("in handler");
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1003,result, "");
                                innerLoadVideoAd(rewardPlacementId);
                            }
                        }
                    });

                    if (adListener != null) {
                        logger.infoLog("in ad listener");
                        rewardAdReady = false;
                        // Receives rewardGranted directly, before the reset below. When both sinks
                        // exist, the direct reload sets rewardAdLoading, so the posted reload
                        // returns early.
                        adListener.onRewardedVideoAdClosed(rewardGranted);
                        innerLoadVideoAd(rewardPlacementId);
                    }
                    rewardGranted = false;
                }

                @Override
                public void onRewardedVideoAdFailed(GalnovioAdError galnovioAdError) {
                    // With a null error this default text is what the AndroidListener receives as
                    // the failure message.
                    String errMsg = "reward ad is loading";
                    if(galnovioAdError == null){
                    }else{
                        errMsg = galnovioAdError.toString();
                    }
                    logger.infoLog("onRewardedVideoAdFailed" + errMsg);
                    rewardAdLoading = false;
                    // Reports only when loadVideoAd is waiting. A failed background reload just
                    // clears the loading flag.
                    if (rewardAdLoadPending) {
                        rewardAdLoadPending = false;

                        if (getAndroidListener() != null) {
                            postCallbackToUnity(1003,-1, errMsg);
                        }
                        if (adListener != null) {
                            adListener.onRewardedVideoAdFailed(galnovioAdError);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    logger.infoLog("onRewardedVideoAdLoaded");
                    // Set whether or not a request is pending, so a later loadVideoAd can report
                    // ready without loading again.
                    rewardAdReady = true;
                    rewardAdLoading = false;
                    if (rewardAdLoadPending) {
                        if (getAndroidListener() != null) {
                            postCallbackToUnity(1003,3, "");
                        }
                        if (adListener != null) {
                            adListener.onRewardedVideoAdLoaded();
                        }
                        rewardAdLoadPending = false;
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked() {
                    logger.infoLog("onRewardedVideoAdPlayClicked");
                    if (getAndroidListener() != null) {
                        postCallbackToUnity(1003,2, "");
                    }
                    if (adListener != null) {
                        adListener.onRewardedVideoAdPlayClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd() {
                    logger.infoLog("onRewardedVideoAdPlayEnd");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(final GalnovioAdError galnovioAdError) {
                    // A null error is the bridge's own not-ready signal from showVideo. A non-null
                    // error is a real play failure, which also runs the close path so the ready
                    // flag is reset and a reload starts.
                    String errMsg =  "reward ad is not ready";
                    if(galnovioAdError == null){
                    }else{
                        errMsg = galnovioAdError.toString();
                    }
                    logger.infoLog("onRewardedVideoAdPlayFailed: " + errMsg);

                    if (getAndroidListener() != null) {
                        if (looper == null){
                            looper = Looper.getMainLooper();
                        }
                        final String finalErrMsg = errMsg;
                        new Handler(looper)
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getAndroidListener() != null) {
                                            rewardAdReady = false;
                                            getAndroidListener().onCallbackAdToUnity(1003,5, finalErrMsg);
                                            // After result 5 the close handler posts its own 1003
                                            // result, 0 unless a reward was already granted, and
                                            // starts a reload.
                                            if(galnovioAdError != null){
                                                onRewardedVideoAdClosed();
                                            }
                                        }
                                    }
                                });
                    }

                    if (adListener != null) {
                        rewardAdReady = false;
                        String code = "-1";
                        if(galnovioAdError == null){
                        }else{
                            code = galnovioAdError.getCode();
                        }
                        adListener.onRewardedVideoAdPlayFailed(new GalnovioAdError(code,errMsg));
                        // With an AndroidListener the posted runnable above already closes, so the
                        // close runs here only without one: a single failure closes once.
                        if(galnovioAdError != null && androidListener == null){
                            onRewardedVideoAdClosed();
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(Map params) {
                    adIsShown = true;
                    logger.infoLog("onRewardedVideoAdPlayStart");
                    // Play start reports group 1003 result 4 to the AndroidListener. The rebate
                    // below is computed only for adListener.
                    if (getAndroidListener() != null) {
                        postCallbackToUnity(1003,4, "");
                    }
                    if (adListener != null) {
                        int rebate = 0;
                        // The rebate value is read as a Double and scaled by 1,000,000, then
                        // rounded to int. For example, 0.0123 becomes 12300 and 0.5 becomes
                        // 500000. When the key is absent the rebate is 0.
                        if (params.containsKey(rebateKey)) {
                            // The value must be a Double; it is cast without a type check.
                            double rawRebate = (Double) params.get(rebateKey);
                            rebate = (int) Math.round(rawRebate * 100 * 10000);
                        }
                        // Called only when adListener is set. Without the rebate key it stores 0.
                        GalnovioConfig.updateUserRebate(rebate);
                        adListener.onRewardedVideoAdPlayStart(rebate);
                    }
                }

            };
            rewardAd.setAdListener(rewardAdListener);
        }

        // Same in-flight guard as the interstitial formats. The listener clears the flag on loaded
        // or failed.
        if (rewardAdLoading) {
            logger.infoLog("innerLoadVideoAd ad is loading");
            return;
        } else {
            rewardAdLoading = true;
        }

        rewardAd.load();
    }

    /**
     * A query with a side effect: when the ad is not ready and a placement id is known, it starts
     * a background load. Before the first load there is no id, so it just returns false. The
     * reload does not set the pending flag, so its outcome is not reported.
     */
    public boolean interstitialImageIsReady() {
        boolean ready = interstitialImageReady;
        logger.infoLog("interstitialImageAdIsReady: " + ready);
        if (!ready) {
            if (interstitialImagePlacementId != null) {
                innerLoadInterstitialImageAd(interstitialImagePlacementId);
            }
        }
        return ready;
    }

    /**
     * Same pattern as interstitialImageIsReady, for the video interstitial.
     */
    public boolean interstitialIsReady() {
        boolean ready = interstitialReady;
        logger.infoLog("interstitialAdIsReady: " + ready);
        if (!ready) {
            if (interstitialPlacementId != null) {
                innerLoadInterstitialAd(interstitialPlacementId);
            }
        }
        return ready;
    }

    /**
     * Three outcomes: a load already pending is rejected with -1 and a message; a ready ad is
     * reported as loaded at once without loading again; otherwise the request is marked pending
     * and the inner load begins.
     */
    public void loadInterstitialAd() {
        // The config placement id matters only on the first load, since innerLoadInterstitialAd
        // ignores it once the ad object exists.
        String placementId = GalnovioConfig.getIdFromConfig("mPlacementId_interstitial_all");
        logger.infoLog("loadInterstitialAd " + placementId);
        if (interstitialLoadPending) {
            logger.infoLog("onInterstitialAdLoadFail: " + "interAd is loading");
            if (getAndroidListener() != null) {
                postCallbackToUnity(1002,-1, "interAd is loading");
            }
            if (adListener != null) {
                adListener.onInterstitialAdLoadFail(new GalnovioAdError("-1", "interAd is loading"));
            }
            return;
        }
        if (interstitialAd != null && interstitialReady == true) {
            if (getAndroidListener() != null) {
                logger.infoLog("onInterstitialAdLoaded");
                postCallbackToUnity(1002,3, "");
            }
            if (adListener != null) {
                adListener.onInterstitialAdLoaded();
            }

        } else {
            interstitialLoadPending = true;
            innerLoadInterstitialAd(placementId);
        }
    }
    /**
     * Mirrors loadInterstitialAd, with the image flags, group 1004 and the image config key.
     */
    public void loadInterstitialImageAd() {
        String placementId = GalnovioConfig.getIdFromConfig("mPlacementId_interstitial_image_all");
        logger.infoLog("loadInterstitialImageAd " + placementId);
        if (interstitialImageLoadPending) {
            logger.infoLog("onInterstitialImageAdLoadFail: " + "interImageAd is loading");
            if (getAndroidListener() != null) {
                postCallbackToUnity(1004,-1, "interImageAd is loading");
            }
            if (adListener != null) {
                adListener.onImageInterstitialAdLoadFail(new GalnovioAdError("-1", "interImageAd is loading"));
            }
            return;
        }
        if (interstitialImageAd != null && interstitialImageReady == true) {
            if (getAndroidListener() != null) {
                logger.infoLog("onInterstitialImageAdLoaded");
                postCallbackToUnity(1004,3, "");
            }
            if (adListener != null) {
                adListener.onImageInterstitialAdLoaded();
            }

        } else {
            interstitialImageLoadPending = true;
            innerLoadInterstitialImageAd(placementId);
        }
    }
    public void loadVideoAd() {
        String placementId = GalnovioConfig.getIdFromConfig("mPlacementId_rewardvideo_all");
        logger.infoLog("loadVideoAd " + placementId);
        // Captures the caller's looper, so later reward callbacks are posted to this thread until
        // another call replaces it.
        looper = Looper.myLooper();
        if (rewardAdLoadPending) {
            if (getAndroidListener() != null) {
                logger.infoLog("onRewardedVideoAdFailed: " + "rewardAd is loading");
                postCallbackToUnity(1003,-1, "rewardAd is loading");
            }
            if (adListener != null) {
                adListener.onRewardedVideoAdFailed(new GalnovioAdError("-1", "rewardAd is loading"));
            }
            return;
        }
        // A ready ad is reported to one sink only. With an AndroidListener present, adListener is
        // not told and returns immediately.
        if (rewardAd != null && rewardAdReady == true) {
            if (getAndroidListener() != null) {
                logger.infoLog("onRewardedVideoAdLoaded");
                postCallbackToUnity(1003,3, "");
                return;
            }
            if (adListener != null) {
                adListener.onRewardedVideoAdLoaded();
                return;
            }
        }
        // with no listener to notify, a ready ad still triggers a new load
        rewardAdLoadPending = true;
        innerLoadVideoAd(placementId);
    }

    public void onEnterGame() {
        logger.infoLog("onEnterGame");
        GalnovioEvents.enterGame();
    }

    public void onEnterLaunchLoading() {
        logger.infoLog("onEnterLaunchLoading");
        GalnovioEvents.enterLaunchLoading();
    }

    /**
     * 新手引导
     */
    public void onUserGuideStep(String stepName) {
        logger.infoLog("onUserGuideStep" + stepName);
        GalnovioEvents.onUserGuideStep(stepName);
    }

    /**
     * 支付
     *
     * @param productId the product to pay for
     * @param payExtra  extra text sent with the order
     */
    public void payNow(int productId, final String payExtra) {
        // The pay result is posted back to this caller's looper, or to the main looper if this
        // thread has none.
        looper = Looper.myLooper();
        logger.infoLog("productid: " + productId);
        PayTools.getInstance(ctx).nativePay(productId, payExtra, new PayTools.NativePayListener() {
            @Override
            public void onPayFailure(GalnovioException e) {
                logger.infoLog("onPayFailure" + e);
                if (getAndroidListener() != null) {
                    int code = -1;
                    // Only a message equal to this exact text maps to -2; every other failure
                    // gives -1. The exception message must not be null.
                    if (e.getMessage().equals("已取消支付")) {
                        code = -2;
                    }
                    //用PayTools.getInstance().getPayMessage() 方法，得到服务器返回的消息，用来传给Unity，给用户提示
                    String failMessage = PayTools.getInstance(ctx).getPayMessage();
                    // A null server message is sent as an empty string.
                    String userMessage = failMessage == null ? "" : failMessage;
                    Log.i("GalnovioSDK", "onPayFailure: " + userMessage);
                    final int resultCode = code;
                    final String text = userMessage;
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    getAndroidListener().onCallbackAdToUnity(2001, resultCode, text);
                                }
                            });

                }
            }

            @Override
            public void onPaySuccess(final int status, String orderId) {
                Log.i("GalnovioSDK", "onPaySuccess: ");
                if (getAndroidListener() != null) {
                    final String userMessage = PayTools.getInstance(ctx).getPayMessage();
                    if (looper == null){
                        looper = Looper.getMainLooper();
                    }
                    new Handler(looper)
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    getAndroidListener().onCallbackAdToUnity(2001, status, userMessage);
                                }
                            });
                }
            }
        });

    }

    /**
     * Records a withdraw event for the amount. No payment call is made here.
     */
    public void payToUser(final int amount) {
        logger.infoLog("payToUser" + amount);
        GalnovioEvents.onUserWithdraw(amount);

    }


    public void requstAuth() {
        GuideTracker.getInstance().requestAuth();
    }

    /**
     * The reward text is passed through to PayTools unchanged.
     */
    public void sendIapReward(String productReward) {
        logger.infoLog("sendIapReward: " + productReward);
        PayTools.getInstance(ctx).sendIapRewardEvent(productReward);
    }

    /**
     * Replaces any earlier listener. Setting null stops the direct callbacks, while the
     * AndroidListener path keeps working.
     */
    public void setAdListener(GalnovioAdListener adListener) {
        logger.infoLog("setAdListener: " + this);
        this.adListener = adListener;
    }

    /**
     * With null, getAndroidListener logs an error at each callback check and the posted callbacks
     * stop.
     */
    public void setAndroidListener(AndroidListener androidListener) {
        this.androidListener = androidListener;
    }

    public void setSplashPlacementId(String splashPlacementId) {
        this.splashPlacementId = splashPlacementId;
    }

    /**
     * 角色升级
     */
    public void setUserLevel(int level) {
        logger.infoLog("setUserLevel: " + level);
        GalnovioEvents.onUpdatePlayerLevel(level);
    }

    public void showIapProduct(String product) {
        logger.infoLog("showIapProduct: " + product);
        // product must be a decimal integer string; Integer.parseInt throws NumberFormatException
        // otherwise.
        PayTools.getInstance(ctx).showIapProductEvent(Integer.parseInt(product));
    }

    public void showInterstitialAd() {
        showInterstitialAd(null);
    }

    /**
     * Failures go through the SDK listener's video-error handler with a null error, which reports
     * 1002 result 5, clears ready and reloads. extra reaches only show(); the gate below calls
     * canShowInterstitial without it.
     */
    public void showInterstitialAd(final String extra) {
        Activity activity = findActivity(this.ctx);
        looper = Looper.myLooper();
        // Before any load there is no ad and no listener: the show is reported as not ready.
        if (interstitialAdListener == null) {
            postCallbackToUnity(1002,5, "");
            if (adListener != null) {
                adListener.onInterstitialAdVideoError(new GalnovioAdError("-1", "inter is not ready"));
            }
            return;
        }
        if (activity != null) {
            logger.infoLog("showInterstitialAd");
            if (canShowInterstitial() == false) {
                logger.infoLog("now can not show inter ad");
                interstitialAdListener.onInterstitialAdVideoError(null);
                return;
            }
            if (interstitialAd.isAdReady()) {
                interstitialAd.show(activity, extra);
            } else {
                interstitialAdListener.onInterstitialAdVideoError(null);
                logger.infoLog("showInterstitialAd: ad is not ready");
            }
        } else {
            interstitialAdListener.onInterstitialAdVideoError(null);
            logger.infoLog("showInterstitialAd: activity is null");
        }
    }

    public void showInterstitialImageAd() {
        showInterstitialImageAd(null);
    }

    /**
     * Unlike the video interstitial there is no canShowInterstitial gate here. The argument, named
     * placementId, is handed to show() as its second parameter.
     */
    public void showInterstitialImageAd(final String placementId) {
        Activity activity = findActivity(this.ctx);
        looper = Looper.myLooper();
        if (interstitialImageAdListener == null) {
            postCallbackToUnity(1004,5, "");
            if (adListener != null) {
                adListener.onImageInterstitialAdVideoError(new GalnovioAdError("-1", "interImage is not ready"));
            }
            return;
        }
        if (activity != null) {
            logger.infoLog("showInterstitialImageAd");
            if (interstitialImageAd.isAdReady()) {
                interstitialImageAd.show(activity, placementId);
            } else {
                interstitialImageAdListener.onInterstitialAdVideoError(null);
                logger.infoLog("showInterstitialImageAd: ad is not ready");
            }
        } else {
            interstitialImageAdListener.onInterstitialAdVideoError(null);
            logger.infoLog("showInterstitialImageAd: activity is null");
        }
    }

    public void showPolicyPage(){
        logger.infoLog("showPolicyPage");
        // Looks up the activity through the singleton rather than this. The intent needs a found
        // Activity, and startActivity is posted to the main thread whatever thread calls.
        final Activity activity = GalnovioGamingSDKBridge.getInstance().findActivity(GalnovioGamingSDKBridge.getInstance().ctx);
        final Intent intent = new Intent(activity, GalnovioPolicyActivity.class);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The argument goes only to rewardAd.show. Readiness is checked through videoIsReady, which
     * also starts a reload when the ad is not ready.
     */
    public void showVideo(String placementId) {
        Activity activity = findActivity(this.ctx);
        String errMsg = null;
        // Before any loadVideoAd there is no manager and no listener: report not ready.
        if (rewardAdListener == null) {
            postCallbackToUnity(1003,5, "reward ad is not ready");
            if (adListener != null) {
                adListener.onRewardedVideoAdPlayFailed(new GalnovioAdError("-1", "reward ad is not ready"));
            }
            return;
        }
        if (activity != null) {
            looper = Looper.myLooper();
            if (videoIsReady()) {
                logger.infoLog("showRewardVideo: " + placementId);
                rewardAd.show(activity, placementId);
            } else {
                // A null error means the failure handler reports result 5 with "reward ad is not
                // ready" and does not run the close path.
                rewardAdListener.onRewardedVideoAdPlayFailed(null);
                errMsg = "showVideo: reward ad is not ready";
            }
        } else {
            rewardAdListener.onRewardedVideoAdPlayFailed(null);
            errMsg = "showVideo: activity is null";
        }
        // errMsg is only for the error log, set on the two failure branches.
        if(errMsg != null){
            Log.e("GalnovioSDK",  errMsg);
        }
    }

    public void startGameLevel(String levelId) {
        logger.infoLog("startLevel: " + levelId);
        GalnovioEvents.onLevelStart(levelId);
    }

    /**
     * Sends through onLevelStartOcean, while startGameLevel uses onLevelStart with the same log
     * text.
     */
    public void startLevel(String levelId) {
        logger.infoLog("startLevel: " + levelId);
        GalnovioEvents.onLevelStartOcean(levelId);
    }

    /**
     * Like the interstitial checks, it starts a background reload when not ready and a placement
     * id is stored. showVideo relies on that side effect.
     */
    public boolean videoIsReady() {
        boolean ready = this.rewardAdReady;
        logger.infoLog("rewardVideoIsAdReady: " + ready);

        if (!ready) {
            if (rewardPlacementId != null) {
                innerLoadVideoAd(rewardPlacementId);
            }
        }
        return ready;
    }

    protected void updateIapTestMode() {
        // Called for its side effect only; the returned instance is not kept.
        PayTools.getInstance(ctx);
        // A config value of "true" enables test mode directly. Anything else, null included, falls
        // back to comparing the cloud iap_debug_version (default "0.0.0") with the app version
        // name. For example, config "false", cloud "1.2.0" and app "1.2.0" gives true, while app
        // "1.2.1" gives false.
        String status = GalnovioConfig.getIdFromConfig("mIap_debugable");
        if (status == null) {
            if (getCloudConfig("iap_debug_version", "0.0.0").equals(GameSDK.getVersionName())) {
                status = "true";
            } else {
                status = "false";
            }
        } else {
            if (!status.equals("true")) {
                if (getCloudConfig("iap_debug_version", "0.0.0").equals(GameSDK.getVersionName())) {
                    status = "true";
                } else {
                    status = "false";
                }

            }
        }
        Boolean debugable = status.equals("true");
        logger.infoLog("iap test: " + debugable);
        GameSDK.setTestIap(debugable.booleanValue());

    }

}
