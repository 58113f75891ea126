/*
 * Runs in-app purchases along two paths. In the web-order path, payNow creates an order through
 * PaymentService, stores the merchant order number and opens the returned URL, and payComplete
 * then polls that order until it is settled or times out. In the native path, nativePay queues a
 * task on a single worker thread that creates an order through PaymentApi and sends a WeChat SDK
 * PayReq; onResp then checks the order, retries, and falls back to a dialog. A launched purchase
 * is saved as a JSON pay message in LocalConfigManager, so checkMissOrder can re-check it later,
 * and sendIapRewardEvent clears it. The order id, listener, product id and amount fields are
 * overwritten by each new purchase call, and product lookups stay empty until getProductList has
 * run.
 */
package com.milefen.gaming.toolbox.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.EventTracker.EventName;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.ResponseData;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;
import util.ResponseChecker;

/**
 * Singleton obtained through getInstance; its fields carry the state of the purchase currently in
 * progress between the calls below.
 */
public class PayTools {
    static Logger logger = new Logger(PayTools.class.getSimpleName());

    private static PayTools instance;
    Context context;
    private OnPayListener payListener;
    private boolean paying;
    private String orderId;
    private long orderStartTime;
    /**
     * Message passed to OnPayListener.onPayFailure on every failure in the web-order path.
     */
    private static String failMessage = "交易失败";
    /**
     * Number of whole seconds after payComplete at which retryOrderQuery stops polling;
     * setOrderTimeOut changes it, and a running poll sees the new value.
     */
    private Integer orderTimeoutSeconds = 5;

    /**
     * Cache filled by getProductList; while it is null, findProductItem returns null and the
     * events leave out product_id and amount.
     */
    private List<CommonResponseDataProduct> products;

    private NativePayListener nativePayListener;
    private Integer currentProductId;

    /**
     * Retry counter for CheckNativeOrderTask, shared by every pending check because it is static;
     * it is reset to 0 whenever a result or failure is reported.
     */
    private static int queryRetryCount = 0;
    /**
     * Bound to the looper of the thread that loads this class; delayed re-checks of a pending
     * order are posted here.
     */
    private static Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Only ever incremented, by showRetryDialog; its value is sent as "retry" in the CompletePay
     * event after a dialog-driven check succeeds.
     */
    private static int payRetryCount = 0;

    /**
     * use only one thread pool
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One worker thread and an unbounded queue, so the nativePay, checkNativeOrder and givingGift
     * tasks run one at a time in the order they were submitted; the keep-alive applies only to
     * threads above the core size, so the single thread stays alive.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    private IWXAPI wxApi;
    /**
     * Set before the order request and cleared on every failure path or by the first onResp that
     * handles it, so onResp acts on only one result per purchase.
     */
    private boolean awaitingWxResponse;

    /**
     * Order outcome reported to OnPayListener in the web-order path.
     */
    public enum OrderStatus {
        ORDER_STATUS_UNKNOWN,
        ORDER_STATUS_SUCCESS,
        ORDER_STATUS_FAILURE
    }

    public enum PaymentChannel {
        PAYMENT_CHANNEL_WECHAT,
    }

    public interface OnPayListener {
        void onPaySuccess(OrderStatus status, String orderNo, Integer amount);
        void onPayFailure(OrderStatus status, String message);
    }

    public interface NativePayListener {
        void onPaySuccess(int status, String orderId);
        void onPayFailure(GalnovioException e);
    }

    public interface CheckNativeOrderListener {
        void onSuccess(int status);
        void onFailure(GalnovioException e);
    }

    public interface PaymentLoginListener {
        void loginSuccess();
        void loginFailure(GalnovioException e);
    }

    public interface ProductListListener {
        void onSuccess(List<CommonResponseDataProduct> products);
        void onFailure(GalnovioException e);
    }

    public interface OrderListener {
        void onOrderSuccess();
        void onOrderFailure(String message);
    }

    private final PaymentApi client;
    /**
     * Only builds the API client; getInstance assigns the context field right after construction.
     */
    private PayTools(Context context) {
        new Handler(context.getMainLooper());

        client = new PaymentApi(context);

    }

    /**
     * Reads the merchant order number that payNow saved and asks PaymentService for its status.
     * Status 1 reports success, status 0 (still pending) schedules another query, and any other
     * value reports failure. Success and failure both clear the stored number and the paying flag.
     */
    private void queryOrderStatus() {
        final String merchantOrderNo = LocalConfigManager.getInstance().getMhtOrderNo();
        // An empty stored number means no order is pending, so the listener gets
        // ORDER_STATUS_UNKNOWN straight away.
        if (merchantOrderNo.length() > 0) {
            PaymentService.getInstance(context).checkOrder(merchantOrderNo,
                    new PaymentService.OrderCheckCallback() {
                        @Override
                        public void onSuccess(ResponseData data) {
                            Integer status = data.getStatus();
                            if (status == 1) {
                                payListener.onPaySuccess(OrderStatus.ORDER_STATUS_SUCCESS,
                                        data.getOrderNo(), data.getItemId());
                                LocalConfigManager.getInstance().setMhtOrderNo("");

                                paying = false;
                            } else {
                                if (status == 0) {
                                    retryOrderQuery();
                                    logger.infoLog("PayTools: unknown");
                                } else {
                                    payListener.onPayFailure(OrderStatus.ORDER_STATUS_FAILURE, failMessage);
                                    LocalConfigManager.getInstance().setMhtOrderNo("");

                                    paying = false;
                                    logger.infoLog("PayTools: failure");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            retryOrderQuery();
                        }
                    });
        } else {
            payListener.onPayFailure(OrderStatus.ORDER_STATUS_UNKNOWN, "no orderid");
            paying = false;
        }
    }

    /**
     * Compares the whole seconds elapsed since payComplete with the timeout. For example, with a
     * start of 100 and a timeout of 5, a check at 106 gives 6 > 5 and fails; a check at 105 gives
     * 5, which is not greater, so another query runs 1000 ms later. Each retry creates a new
     * Timer, so the query runs on that timer's thread.
     */
    private void retryOrderQuery() {
        if (currentTimeSeconds() - orderStartTime > orderTimeoutSeconds) {
            payListener.onPayFailure(OrderStatus.ORDER_STATUS_FAILURE, failMessage);
            LocalConfigManager.getInstance().setMhtOrderNo("");
            paying = false;
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    queryOrderStatus();
                }
            };

            Timer timer = new Timer();
            timer.schedule(task, 1000);
        }
    }

    private long currentTimeSeconds() {
        // Integer division truncates to whole seconds, so the timeout is accurate only to about
        // one second.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The first call stores its context. An Activity handed in later replaces it, so the dialogs
     * and the pay URL use the game's Activity rather than the Application context.
     */
    public static PayTools getInstance(Context context) {
        if (instance == null) {
            instance = new PayTools(context);
            instance.context = context;
        }
        if (context instanceof Activity) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Creates an order for the product, stores its merchant order number for payComplete, and
     * opens the transaction URL. orderListener learns only whether the order was created and
     * opened; the payment result comes from payComplete.
     */
    public void payNow(Integer productId, PaymentChannel channel, final OrderListener orderListener) {
        // The WeChat constant maps to "13"; any other channel maps to "12".
        String channelCode = channel == PaymentChannel.PAYMENT_CHANNEL_WECHAT ? "13" : "12";
        PaymentService.getInstance(context).createOrder(productId, channelCode, new PaymentService.CreateOrderCallback() {
            @Override
            public void onSuccess(ResponseData data) {
                logger.infoLog("sign url: %s" + data.getTransactionNo());
                if (orderListener != null) {
                    // The order counts as created only when the response code equals
                    // PaymentService.channelCode and a non-empty merchant order number came back.
                    if (data.getResponseCode().equals(PaymentService.channelCode) && data.getMerchantOrderNo() != null && data.getMerchantOrderNo().length() > 0) {
                        LocalConfigManager.getInstance().setMhtOrderNo(data.getMerchantOrderNo());
                        // openUrl returns false when no installed activity can handle the URL, and
                        // that case is reported with the not-installed message.
                        if (openUrl(data.getTransactionNo())) {
                            orderListener.onOrderSuccess();
                        } else {
                            orderListener.onOrderFailure("未检测到微信，请先安装微信");
                        }
                    } else {
                        orderListener.onOrderFailure("下单失败");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                orderListener.onOrderFailure("下单失败");
            }
        });
    }

    /**
     * Each call replaces the listener and restarts the timeout clock. If a poll is already
     * running, only those two values change, and the running poll uses them on its next step
     * instead of starting a second poll.
     */
    public void payComplete(final OnPayListener listener) {
        payListener = listener;

        orderStartTime = currentTimeSeconds();
        if (!paying) {
            paying = true;
            queryOrderStatus();
        }
    }

    public void setOrderTimeOut(Integer timeoutSeconds) {
        orderTimeoutSeconds = timeoutSeconds;
    }

    /**
     * The list received is cached in products before the listener is called, so later lookups by
     * product id can find it.
     */
    public void getProductList(ProductListListener listener) {
        PaymentService.getInstance(context).queryProducts(new PaymentService.ProductListCallback() {
            @Override
            public void onSuccess(List<CommonResponseDataProduct> dataList) {
                products = dataList;
                listener.onSuccess(products);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(new GalnovioException(e));
            }
        });
    }

    public void nativePay(final Integer productId, final NativePayListener listener) {
        nativePay(productId, null, listener);
    }

    /**
     * Queues the purchase on the single worker thread; payExtra is optional and is saved as
     * "payExtand" in the pay message.
     */
    public void nativePay(final Integer productId, final String payExtra, final NativePayListener listener) {
        executor.execute(new NativePayTask(productId, payExtra, listener));
    }

    /**
     * The constructor runs on the calling thread and writes currentProductId and nativePayListener
     * right away, so a later nativePay call replaces the listener that a queued earlier task will
     * report to.
     */
    private class NativePayTask implements Runnable {
        private final Integer productId;
        private final String payExtra;

        NativePayTask(final Integer productId, final String payExtra, final NativePayListener listener) {
            this.productId = productId;
            PayTools.this.currentProductId = productId;
            this.payExtra = payExtra;
            PayTools.this.nativePayListener = listener;
        }

        @Override
        public void run() {
            // In test IAP mode, a dialog chooses the result and no order is created on the server.
            if (GameSDK.isTestIap()) {
                showTestPayDialog(productId, nativePayListener);
                return;
            }
            try {
                // Set before the network call, so a response from the WeChat app is accepted only
                // once a purchase has started.
                awaitingWxResponse = true;
                ApiResponse res = client.createWxOrder(productId);
                // Code 0 means the server created the order and returned the payment fields that
                // launchWechatPay copies into the PayReq.
                if (res.getCode() == 0) {
                    Log.i("GalnovioSDK", "run: " + res);
                    launchWechatPay(res, productId, payExtra);
                } else {
                    logger.infoLog("pay error: " + res);
                    awaitingWxResponse = false;
                    nativePayListener.onPayFailure(new GalnovioException(res));
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.infoLog("pay exception: " + e);
                awaitingWxResponse = false;
                nativePayListener.onPayFailure(new GalnovioException(e));
            }
        }

    }

    /**
     * Polls checkWxOrder for one order id. A result of 0 means still pending. The result is
     * reported once it is non-zero or once the retry counter reaches 2. For example, a pending
     * result raises the counter to 1 and re-checks after 2000 ms; a second pending result raises
     * it to 2; the third call reports 0. That makes at most three requests. Each re-check goes
     * back through checkNativeOrder, so the request runs on the worker thread again.
     */
    private class CheckNativeOrderTask implements Runnable {
        private final CheckNativeOrderListener listener;
        private final String orderId;

        CheckNativeOrderTask(String orderId, final CheckNativeOrderListener listener) {
            this.listener = listener;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                ApiResponse<Integer> nativeOrderRes = client.checkWxOrder(orderId);
                if (nativeOrderRes.getCode() == 0) {
                    if (nativeOrderRes.getIntData() != 0 || queryRetryCount >= 2) {
                        queryRetryCount = 0;
                        listener.onSuccess(nativeOrderRes.getIntData());
                    } else {
                        queryRetryCount++;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkNativeOrder(orderId, listener);
                            }
                        }, 2000);
                    }
                } else {
                    // Error responses use the same retry budget and then report onFailure with the
                    // response.
                    if (queryRetryCount >= 2) {
                        queryRetryCount = 0;
                        listener.onFailure(new GalnovioException(nativeOrderRes));
                    } else {
                        queryRetryCount++;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkNativeOrder(orderId, listener);
                            }
                        }, 2000);
                    }
                }
            } catch (Exception e) {
                // An exception is reported at once with no retry, and the counter is reset so
                // later checks start from zero.
                e.printStackTrace();
                queryRetryCount = 0;
                listener.onFailure(new GalnovioException(e));
            }
        }
    }

    public void checkNativeOrder(String orderId, final CheckNativeOrderListener listener) {
        executor.execute(new CheckNativeOrderTask(orderId, listener));
    }

    /**
     * Fetches the gift list and builds a CompletePay event from the item's "id" and "item". The
     * event is sent, giftMessage is stored and onSuccess(2) is called only when the server sign
     * matches computeSignature of the item; on a mismatch or an exception the listener is not
     * called.
     */
    private class GivingGiftTask implements Runnable {
        private final CheckNativeOrderListener listener;

        GivingGiftTask(final CheckNativeOrderListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse giftRes = client.getGiftList();
                if (giftRes.getCode() == 0 && giftRes.getData() != null) {
                    Map<String, Object> eventMap = new HashMap<>();
                    Map<String, Object> itemMap = giftRes.getData().getItem();
                    if (itemMap.containsKey("id")) {
                        eventMap.put("goodsId", itemMap.get("id"));
                    }
                    if (itemMap.containsKey("item")) {
                        eventMap.put("item", itemMap.get("item"));
                    }
                    // The "gift" key set below makes sendPayEventWithParams leave out recordId,
                    // the stored pay message price and the product fields.
                    eventMap.put("price", 0);
                    eventMap.put("orderId", -1);
                    String sign = giftRes.getData().getSign();
                    // When "item" is missing, computeSignature returns an empty string, which is
                    // compared with the sign as usual.
                    if (computeSignature((String)itemMap.get("item")).equals(sign)) {
                        eventMap.put("gift", true);
                        sendPayEventWithParams(EventName.CompletePay, eventMap);
                        giftMessage = new Gson().toJson(eventMap, Map.class);
                        listener.onSuccess(2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void givingGift(final CheckNativeOrderListener listener) {
        executor.execute(new GivingGiftTask(listener));
    }

    /**
     * Linear search by product id. A match also stores its amount in productAmount, which
     * launchWechatPay reads right after this call. Returns null when there is no cached list or no
     * match, and productAmount is then left as it was.
     */
    final String findProductItem(Integer productId) {
        if (products == null) {
            return null;
        }
        for (CommonResponseDataProduct product : products) {
            if (product.getProductId().equals(productId)) {
                productAmount = product.getAmount();
                return product.getItem();
            }
        }
        return null;
    }

    private void sendPayEvent(final EventName eventName) {
        sendPayEventWithParams(eventName, null);
    }

    /**
     * Fills the given map in place, or a new map when none is given, and sends it as an inner
     * event. Unless "gift" is present, the current orderId goes in as recordId. Any exception is
     * logged and the event is dropped.
     */
    private void sendPayEventWithParams(final EventName eventName, Map<String, Object> params) {
        try {
            Map<String, Object> eventMap = params == null ? new HashMap<String, Object>() : params;
            if (orderId != null && !eventMap.containsKey("gift")) eventMap.put("recordId", orderId);
            // CompletePay also carries the ad revenue totals, each cut to 4 decimals, and the ad
            // view counts stored in LocalConfigManager.
            if (eventName == EventName.CompletePay) {
                eventMap.put(GalnovioEvents.FIELD_KEY_AT_REWARD_TOTAL, GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().getAtRewardValue(),4));
                float interstitialTotal = GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().getAtInterstitialValue(), 4);
                eventMap.put(GalnovioEvents.FIELD_KEY_AT_INTERSTITIAL_TOTAL, interstitialTotal);
                eventMap.put(GalnovioEvents.FIELD_KEY_SPLASH_TOTAL, GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().getAtSpTotal(), 4));
                eventMap.put(GalnovioEvents.FIELD_KEY_REWARD_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardAdTimes());
                eventMap.put(GalnovioEvents.FIELD_KEY_REWARDED_COUNT_TOTAL, LocalConfigManager.getInstance().getRewardedAdTimes());
                eventMap.put(GalnovioEvents.FIELD_KEY_INTERSTITIAL_COUNT_TOTAL, LocalConfigManager.getInstance().getInterAdTimes());
                eventMap.put(GalnovioEvents.FIELD_KEY_SPLASH_COUNT_TOTAL, LocalConfigManager.getInstance().getSpCount());

                String message = null;
                if (!eventMap.containsKey("gift")) {
                    message = LocalConfigManager.getInstance().getPayMessage();
                }
                if (null != message) {
                    // Gson parses JSON numbers into Double by default, which is why the price can
                    // be cast to Double below.
                    Map<String,Object> map = new Gson().fromJson(message,Map.class);
                    if (map.containsKey("price")) {
                        Double price = (Double) (new Gson().fromJson(LocalConfigManager.getInstance().getPayMessage(),Map.class)).get("price");
                        // The price was stored in hundredths. For example, a stored price of 600
                        // adds 600 to the IAP total and sends a revenue of 6.0; the total sent is
                        // the value that addIapTotalValue returns, divided by 100.
                        eventMap.put(GalnovioEvents.FIELD_KEY_IAP_TOTAL, GalnovioEvents.cutDecimal(LocalConfigManager.getInstance().addIapTotalValue(price.floatValue()) / 100,4));
                        eventMap.put(GalnovioEvents.FIELD_KEY_REVENUE, price.floatValue() / 100);
                    }
                }
            }
            // Adds the product id and amount for the current purchase, found in the cached list.
            if (currentProductId != null && products != null && !eventMap.containsKey("gift")) {
                for (int i =0; i<products.size(); i++) {
                    if (currentProductId.equals(products.get(i).getProductId())) {
                        eventMap.put("product_id",currentProductId);
                        eventMap.put("amount", products.get(i).getAmount());
                        if (eventName == EventName.CompletePay) {
                            // Wrapped separately so that a failure in userBuyEvent still lets the
                            // event below be sent.
                            try {
                                GalnovioEvents.userBuyEvent(products.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
            GalnovioEvents.sendInnerEvent(eventName, eventMap);
        } catch (Exception e) {
            logger.errorLog("event exception: "+e);
        }
    }

    /**
     * Sends showProductView with the product id and amount when the product is in the cached list,
     * and with an empty map otherwise.
     */
    public void showIapProductEvent(Integer productId) {
        Map<String, Object> eventMap = new HashMap<>();
        try {
            if (productId != null && products != null) {
                for (int i =0; i<products.size(); i++) {
                    if (productId.equals(products.get(i).getProductId())) {
                        eventMap.put("product_id",productId);
                        eventMap.put("amount", products.get(i).getAmount());
                        break;
                    }
                }
            }
            GalnovioEvents.sendInnerEvent(EventName.showProductView, eventMap);
        } catch (Exception e) {
            logger.errorLog("event exception: "+e);
        }
    }

    /**
     * A type containing "gift" clears giftMessage; any other type clears the stored pay message,
     * after which checkMissOrder no longer finds that purchase.
     */
    public void sendIapRewardEvent(String type) {
        Map<String,Object> map = new HashMap<>();
        if (type != null)
            map.put("send_step",type);
        sendPayEventWithParams(EventName.SendIapReward, map);
        if (!type.contains("gift")) {
            LocalConfigManager.getInstance().setPayMessage(null);
        } else {
            giftMessage = null;
        }
    }

    /**
     * Created on first use with the current context; launchWechatPay registers the app id from
     * each order before using it.
     */
    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, null);
        }
        return wxApi;
    }

    /**
     * Registers the order's app id, and if WeChat is installed, copies the server's payment fields
     * into a PayReq and sends it. When the send succeeds, the purchase is saved as a JSON pay
     * message (goodsId, orderId, optional payExtand, item, price) so checkMissOrder can recover it
     * if the result is lost.
     */
    private void launchWechatPay(ApiResponse data, Integer productId, String payExtra) {
        getWxApi().registerApp(data.getData().getAppId());
        if (getWxApi().isWXAppInstalled()) {
            PayReq request = new PayReq();

            ResponseData wxOrder = data.getData();

            // onResp, the retry dialog and the events all use this field as the order being
            // checked.
            orderId = wxOrder.getRecordId();
            request.appId = wxOrder.getAppId();
            request.partnerId = wxOrder.getPartnerId();
            request.prepayId = wxOrder.getPrepayId();
            request.packageValue = wxOrder.getPackageName();
            request.nonceStr = wxOrder.getNonceStr();
            request.timeStamp = wxOrder.getTimestamp();
            request.sign = wxOrder.getSign();

            boolean launchPayRes = getWxApi().sendReq(request);
            logger.infoLog("open wechat: " + launchPayRes);

            if (!launchPayRes) {
                awaitingWxResponse = false;
                nativePayListener.onPayFailure(new GalnovioException(ErrorMessages.wechatJumpFailed));
            } else {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("goodsId", ""+productId);
                eventMap.put("orderId", orderId);
                if (payExtra != null && payExtra.length()>0) {
                    eventMap.put("payExtand", payExtra);
                }
                // findProductItem also sets productAmount; resetting it to 0 right after keeps the
                // next purchase from reusing this price, and a product with no match is saved with
                // price 0.
                String item = findProductItem(productId);
                if (item != null) {
                    eventMap.put("item",item);
                }
                eventMap.put("price", productAmount);
                productAmount = 0;
                String message = new Gson().toJson(eventMap, Map.class);
                logger.infoLog(message);
                LocalConfigManager.getInstance().setPayMessage(message);
            }

            // StartPay is sent whenever WeChat is installed, even when sendReq returned false.
            sendPayEvent(EventName.StartPay);
            return;
        }

        awaitingWxResponse = false;
        nativePayListener.onPayFailure(new GalnovioException(ErrorMessages.wechatNotInstalled));
    }

    private int productAmount;

    /**
     * Handles the result from the WeChat SDK only while awaitingWxResponse is set, and clears the
     * flag first so a second response is ignored. ERR_OK triggers an order check: 1 reports
     * success, 0 shows the retry dialog, and any other value reports failure and clears the pay
     * message. A non-OK code reports cancel, the SDK's errStr, or a generic message.
     */
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            if (awaitingWxResponse) {
                awaitingWxResponse = false;
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    checkNativeOrder(orderId, new CheckNativeOrderListener() {
                        @Override
                        public void onSuccess(int value) {
                            logger.infoLog("pay success");
                            if (value == 1) {
                                sendPayEvent(EventName.CompletePay);
                                nativePayListener.onPaySuccess(value, orderId);
                            } else if (value == 0) {
                                showRetryDialog();
                            }else {
                                nativePayListener.onPayFailure(new GalnovioException(ErrorMessages.payFailed));
                                LocalConfigManager.getInstance().setPayMessage(null);
                            }
                        }
                        @Override
                        public void onFailure(GalnovioException e) {
                            e.printStackTrace();
                            showRetryDialog();
                        }

                    });
                } else {
                    String errorMessage = "支付失败";
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        errorMessage = "已取消支付";
                    } else if (baseResp.errStr != null){
                        errorMessage = baseResp.errStr;
                    }
                    nativePayListener.onPayFailure(new GalnovioException(errorMessage));
                    LocalConfigManager.getInstance().setPayMessage(null);
                }
            }
        } else {
            // A null response waits 3000 ms, and if no real response has cleared the flag by then,
            // it checks the order in the same way.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (awaitingWxResponse) {
                        awaitingWxResponse = false;
                        checkNativeOrder(orderId, new CheckNativeOrderListener() {
                            @Override
                            public void onSuccess(int value) {
                                logger.infoLog("pay success");
                                if (value == 1) {
                                    sendPayEvent(EventName.CompletePay);
                                    nativePayListener.onPaySuccess(value, orderId);
                                } else if (value == 0) {
                                    showRetryDialog();
                                }else {
                                    nativePayListener.onPayFailure(new GalnovioException(ErrorMessages.payFailed));
                                    LocalConfigManager.getInstance().setPayMessage(null);
                                }
                            }
                            @Override
                            public void onFailure(GalnovioException e) {
                                e.printStackTrace();
                                showRetryDialog();
                            }
                        });
                    }
                }
            }, 3000);
        }
    }

    /**
     * Runs on the main thread, because building and showing the dialog needs it. Choosing the
     * positive button re-checks the order, and it can show this dialog again while the order is
     * still pending. Choosing the negative button reports failure but keeps the pay message, so
     * checkMissOrder can still find the order.
     */
    private void showRetryDialog() {
        payRetryCount++;
        GalnovioEvents.showCheckDialog(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setCancelable(false)
                        .setMessage("尚未查到付款信息，如果您已经付款，请查询订单")
                        .setPositiveButton("查询订单", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkNativeOrder(orderId, new CheckNativeOrderListener() {
                                    @Override
                                    public void onSuccess(int value) {
                                        logger.infoLog("pay success");
                                        if (value == 1) {
                                            Map<String, Object> eventMap = new HashMap<>();
                                            eventMap.put("retry",payRetryCount);
                                            sendPayEventWithParams(EventName.CompletePay, eventMap);
                                            nativePayListener.onPaySuccess(value, orderId);
                                        } else if (value == 0) {
                                            showRetryDialog();
                                        }else {
                                            nativePayListener.onPayFailure(new GalnovioException(ErrorMessages.payFailed));
                                            LocalConfigManager.getInstance().setPayMessage(null);
                                        }
                                    }
                                    @Override
                                    public void onFailure(GalnovioException e) {
                                        e.printStackTrace();
                                        showRetryDialog();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nativePayListener.onPayFailure(new GalnovioException(ErrorMessages.payFailed));
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Starts the gift check first on the worker thread, then recovers a purchase from the stored
     * pay message. In test mode, a stored message alone counts as completed. Otherwise, the
     * orderId from that message is checked. A pending result (0) reports noOrderMessage and keeps
     * the message; any result other than 0 or 1 clears it.
     */
    public void checkMissOrder(CheckNativeOrderListener listener) {
        givingGift(listener);
        if (GameSDK.isTestIap()) {
            if (LocalConfigManager.getInstance().getPayMessage() != null) {
                sendPayEvent(EventName.CompletePay);
                listener.onSuccess(1);
                LocalConfigManager.getInstance().setPayMessage(null);
            } else {
                listener.onFailure(new GalnovioException(ErrorMessages.noMissedOrder));
            }
        } else {
            String order = LocalConfigManager.getInstance().getPayMessage();
            if (order != null) {
                Map<String, Object> orderMap = new Gson().fromJson(order, Map.class);
                if (orderMap.containsKey("orderId")) {
                    // launchWechatPay stored orderId as a JSON string, so Gson returns it as a
                    // String here.
                    checkNativeOrder((String) orderMap.get("orderId"), new CheckNativeOrderListener() {
                        @Override
                        public void onSuccess(int value) {
                            if (value == 1) {
                                sendPayEvent(EventName.CompletePay);
                                listener.onSuccess(value);
                            } else if (value == 0) {
                                listener.onFailure(new GalnovioException(ErrorMessages.noOrderMessage));
                            }else {
                                listener.onFailure(new GalnovioException(ErrorMessages.payFailed));
                                LocalConfigManager.getInstance().setPayMessage(null);
                            }
                        }
                        @Override
                        public void onFailure(GalnovioException e) {
                            listener.onFailure(e);
                        }
                    });
                }
            } else {
                listener.onFailure(new GalnovioException(ErrorMessages.noMissedOrder));
            }
        }
    }

    public String getPayMessage() {
        return LocalConfigManager.getInstance().getPayMessage();
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    private String giftMessage;

    /**
     * Posts a test dialog to the main thread. "success" saves a pay message with orderId "0" and
     * reports success(1, "1"). "fail" reports failure with "-1". "missorder" saves the message
     * without calling the listener, which imitates a lost result for checkMissOrder to pick up in
     * test mode.
     */
    private void showTestPayDialog(Integer productId, NativePayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logger.infoLog("context: " + context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("test mode").setCancelable(false)
                        .setMessage("Please choose result of purchase")
                        .setPositiveButton("success", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, Object> eventMap = new HashMap<>();
                                eventMap.put("goodsId", ""+String.valueOf(productId));
                                eventMap.put("orderId", "0");
                                String item = findProductItem(productId);
                                if (item != null) {
                                    eventMap.put("item",item);
                                }
                                String message = new Gson().toJson(eventMap, Map.class);
                                LocalConfigManager.getInstance().setPayMessage(message);
                                listener.onPaySuccess(1,"1");
                            }
                        })
                        .setNegativeButton("fail", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onPayFailure(new GalnovioException("-1"));
                            }
                        })
                        .setNeutralButton("missorder", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, Object> eventMap = new HashMap<>();
                                eventMap.put("goodsId", ""+String.valueOf(productId));
                                eventMap.put("orderId", "0");
                                String item = findProductItem(productId);
                                if (item != null) {
                                    eventMap.put("item",item);
                                }
                                String message = new Gson().toJson(eventMap, Map.class);
                                logger.infoLog(message);
                                LocalConfigManager.getInstance().setPayMessage(message);
                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Returns false without starting anything when no installed activity resolves the URL.
     */
    private boolean openUrl(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }

        context.startActivity(intent);
        return true;
    }

    /**
     * Concatenates the device id, the item name and the app key, signs the result with the key
     * from ServerConfig.appKeyBytes, and lowercases it to compare with the server's sign; a null
     * item gives an empty string.
     */
    private String computeSignature(String itemName) {
        if (itemName != null) {
            String containTxt = String.format("%s%s%s", GameSDK.getGalnovioDeviceId(), itemName, GameSDK.getAppKey());
            return (ResponseChecker.sign(containTxt, new String(ServerConfig.appKeyBytes))).toLowerCase();
        } else {
            return "";
        }
    }
}
