/*
 * Runs a per-placement coin "red envelope" flow: claiming an envelope, opening or multiplying it,
 * withdrawing, and fetching withdrawal info and record lists. Most public calls either fail at
 * once with a disabled error or queue a task on a one-thread executor; the task calls CoinApi off
 * the main thread and posts the listener callback through a Handler on the main looper. Tasks pass
 * state to each other through LocalConfigManager maps keyed by placement. Claim stores a pending
 * flag and the claim response there, and open or multiply clears them. Claim also records the
 * request in placementLevels and the id that the no-argument multipleRedEnvelope later uses.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.gaming.PlacementStats;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.utils.Logger;

import app.analytics.LocalConfigManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import util.PlacementKeys;

public class RedEnvelopeTools {
    private static Logger logger = new Logger(RedEnvelopeTools.class.getSimpleName());
    private final CoinApi api;
    String placement;
    private final Handler mainHandler;
    /**
     * One core and one maximum thread with an unbounded FIFO queue, so execute never rejects and
     * this instance's tasks run one at a time in submission order. A claim queued by OpenTask
     * therefore runs only after that open finishes.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1,
            TimeUnit.SECONDS, taskQueue);
    /**
     * Id sent by the no-argument multipleRedEnvelope. It starts at 0L, so a call before any claim
     * sends id 0. Each successful API claim sets it to the returned envelope id when multiple > 1,
     * otherwise to null, which makes MultipleTask fail with noDoubleEnvelope.
     */
    private Long multipleId = 0L;
    /**
     * Written by OpenTask with the balance from a successful open.
     */
    private Integer balance;
    private Context context;
    /**
     * Key of a RedEnvelopeConfig boolean that showRedEnvelopeUi reads with default true. When an
     * envelope is already pending, it decides whether monetizedByUser alone controls showing the
     * open UI.
     */
    private static String forceFirstKey = "forceFirst";
    /**
     * Key of a RedEnvelopeConfig boolean, default true. When false, showRedEnvelopeUi never asks
     * for the open UI and at most plays the collapse animation.
     */
    private static String allowRedSceneKey = "allowRedScene";
    /**
     * The ApiRequest of the last successful API claim per placement (api.lastRequest). OpenTask
     * reads its level for the open report and its level and description for the -5 retry claim.
     */
    private Map<String, ApiRequest> placementLevels = new HashMap<>();
    /**
     * Result of the "inner.claim" expression from the last successful API claim on this instance,
     * false before any. It is passed as isSimulate to claim listeners and as the argument of
     * shouldShowOpenRedEnvelopeUI, including on the cached path.
     */
    private boolean innerClaim;

    private RedEnvelopeTools(Context context) {
        this.context = context;
        api = new CoinApi(context);
        // Callbacks are posted to this handler so listeners run on the UI thread; the context's
        // main looper is used whatever thread builds the instance.
        mainHandler = new Handler(context.getMainLooper());
    }

    private RedEnvelopeTools(Context context, String placement) {
        this(context);
        this.placement = placement;
    }

    /**
     * Returns the instance cached in LocalConfigManager for a valid placement key, creating and
     * caching it on first use. Later calls ignore their context and keep the first one. An invalid
     * key logs an error and returns null, so callers must check the result.
     */
    public static RedEnvelopeTools create(Context context, String placement) {
        if (PlacementKeys.isValid(placement)) {
            RedEnvelopeTools instance = null;
            if (LocalConfigManager.getInstance().redEnvelopeTools.containsKey(placement)) {
                instance = LocalConfigManager.getInstance().redEnvelopeTools.get(placement);
            } else {
                instance = new RedEnvelopeTools(context, placement);
                LocalConfigManager.getInstance().redEnvelopeTools.put(placement, instance);
            }
            return instance;
        } else {
            Log.e("GalnovioSDK", "please use correct placement key");
            return null;
        }
    }

    /**
     * stateFlags stores Boolean, so a missing key or a stored null both give defaultValue.
     */
    private boolean readFlag(String key, boolean defaultValue) {
        Boolean flag = LocalConfigManager.getInstance().stateFlags.get(key);
        if (flag != null) {
            return flag.booleanValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * True only while the last successful claim for this placement stored true and no open,
     * multiply or -5 result has reset it since.
     */
    public boolean hasUnopenedRedEnvelope() {
        return readFlag(placement, false);
    }

    public static RedEnvelopeConfig getConfig() {
        return LocalConfigManager.getInstance().getRedEnvelopeConfig();
    }

    public static boolean isEnabled() {
        return LocalConfigManager.getInstance().hasChanged();
    }

    public interface ApplyForWithdrawalListener {
        void onSuccess(String orderId);

        void onFailure(GalnovioException e);
    }

    public void applyForWithdrawal(int amount, String account, ApplyForWithdrawalListener listener) {
        applyForWithdrawal(null, amount, account, listener);
    }

    /**
     * When disabled, the listener is called at once on the caller's thread rather than posted.
     * Otherwise the call is queued and the listener is called later on the main thread. username
     * is null when the three-argument overload is used.
     */
    public void applyForWithdrawal(String username, int amount, String account, ApplyForWithdrawalListener listener) {
        if (isEnabled()) {
            executor.execute(new ApplyForWithdrawalTask(username, amount, account, listener));
        } else {
            listener.onFailure(new GalnovioException(ErrorMessages.redEnvelopeDisabled));
        }
    }

    class ApplyForWithdrawalTask implements Runnable {
        private int amount;
        private ApplyForWithdrawalListener listener;
        private String account;
        private String username;

        ApplyForWithdrawalTask(String username, int amount, String account, ApplyForWithdrawalListener listener) {
            this.amount = amount;
            this.listener = listener;
            this.account = account;
            this.username = username;
        }

        @Override
        public void run() {
            try {
                final ApiResponse response = api.withdraw(account, amount, username);
                // Code 0 is the only success; any other code becomes a GalnovioException built
                // from the response.
                if (response.getCode() == 0) {
                    mainHandler.post(() -> notifySuccess(response));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        /**
         * Runs on the main thread. It sends the WithDrawalRecord inner event with the requested
         * amount before the listener gets the order id.
         */
        private void notifySuccess(ApiResponse response) {
            String orderId = response.getData().getOrderId();
            Map<String, Object> attr = new HashMap<>();
            attr.put("amount", amount);
            GalnovioEvents.sendInnerEvent(EventTracker.EventName.WithDrawalRecord, attr);
            listener.onSuccess(orderId);
        }
    }

    public interface MultipleRedEnvelopeListener {
        void onSuccess(Integer amount, Integer balance, Map<String, Integer> credits);

        void onFailure(GalnovioException e);
    }

    /**
     * Uses the id saved by the last claim. After a claim with multiple 1 this is null and the call
     * fails with noDoubleEnvelope without touching the API.
     */
    public void multipleRedEnvelope(MultipleRedEnvelopeListener listener) {
        multipleRedEnvelope(multipleId, listener);
    }

    public void multipleRedEnvelope(Long id, MultipleRedEnvelopeListener listener) {
        if (isEnabled()) {
            executor.execute(new MultipleTask(id, listener));
        } else {
            listener.onFailure(new GalnovioException(ErrorMessages.redEnvelopeDisabled));
        }
    }

    private class MultipleTask implements Runnable {

        private final MultipleRedEnvelopeListener listener;
        private final Long id;

        private MultipleTask(Long id, MultipleRedEnvelopeListener listener) {
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // A null id posts the noDoubleEnvelope failure and makes no request.
                if (id != null) {
                    ApiResponse response = api.multipleCoins(id);
                    if (response.getCode() == 0) {
                        Boolean pending = LocalConfigManager.getInstance().stateFlags.get(placement);
                        // Placement counts are bumped only while the envelope is still flagged
                        // pending. OpenTask sets the flag false after making these same
                        // increments, so multiplying after an open does not count it twice.
                        if (pending != null && pending) {
                            PlacementStats.getInstance(context).incrementPlaceTotalCount(placement);
                            PlacementStats.getInstance(context).incrementTodayCount();
                            PlacementStats.getInstance(context).incrementPlaceTodayCount(placement);
                            PlacementStats.getInstance(context).updateSerialOpenCount(false);
                            PlacementStats.getInstance(context).updateSerialGiveupCount(true);
                        }
                        // Clearing the flag and the cached claim makes hasUnopenedRedEnvelope
                        // false and makes the next ClaimTask see no cache, so it calls the API.
                        LocalConfigManager.getInstance().stateFlags.put(placement, false);
                        LocalConfigManager.getInstance().configItems.put(placement, null);

                        Map<String, Object> params = new HashMap<>();
                        params.put("uid", LocalConfigManager.getInstance().getReUserId());
                        params.put("amount", response.getData().getAmount());
                        params.put("balance", response.getData().getBalance());
                        RedEnvelopeEvents.reportMultiple(params);
                        // The new balance is passed to setPageIndex, as on open and withdrawal
                        // info.
                        LocalConfigManager.getInstance().setPageIndex(response.getData().getBalance());
                        mainHandler.post(() -> notifySuccess(response));
                    } else {
                        mainHandler.post(() -> notifyFailure(response));
                    }
                } else {
                    mainHandler.post(() -> notifyEmpty());
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifyEmpty() {
            listener.onFailure(new GalnovioException(ErrorMessages.noDoubleEnvelope));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifySuccess(ApiResponse response) {
            listener.onSuccess(response.getData().getAmount(), response.getData().getBalance(), response.getData().getBuffs());
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }
    }

    public interface OpenRedEnvelopeListener {
        void onSuccess(Integer amount, Integer balance, Map<String, Integer> attributes);

        void onFailure(GalnovioException e);

    }

    public void openRedEnvelope(OpenRedEnvelopeListener listener) {
        if (isEnabled()) {
            executor.execute(new OpenTask(listener));
        } else {
            listener.onFailure(new GalnovioException(ErrorMessages.redEnvelopeDisabled));
        }
    }

    /**
     * Unlike the other async calls, this does not check isEnabled, and ReceiveRewardTask calls the
     * listener on the executor thread instead of posting it.
     */
    public void receiveReward(long taskId, ReceiveRewardListener listener) {
        executor.execute(new ReceiveRewardTask(taskId, listener));
    }

    public interface ReceiveRewardListener {
        void onSuccess(int amount, int balance);

        void onFailure(GalnovioException e);
    }

    public interface ClaimRedEnvelopeListener {

        /**
         * 红包领取成功回调
         * <p>
         * hasRedEnvelope：是否有红包待开
         * <p>
         * amount：红包金额（hasRedEnvelope==true时才有值）
         * <p>
         * remainCount：红包待领取次数
         */
        void onSuccess(boolean hasRedEnvelope, int amount, boolean invalid, int remainCount);

        /**
         * 红包领取失败回调
         */
        void onFailure(GalnovioException e);

    }

    public interface ClaimMultipleRedEnvelopeListener {

        /**
         * 红包领取成功回调
         * <p>
         * hasRedEnvelope：是否有红包待开
         * <p>
         * amount：红包金额（hasRedEnvelope==true时才有值）
         * <p>
         * remainCount：红包待领取次数
         */
        void onSuccess(boolean hasRedEnvelope, int amount, int multiple, boolean isSimulate, int remainCount);

        /**
         * 红包领取失败回调
         */
        void onFailure(GalnovioException e);

    }

    private class OpenTask implements Runnable {
        private final OpenRedEnvelopeListener listener;

        public OpenTask(OpenRedEnvelopeListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {

            try {

                // The open counter is updated before the request, so it counts attempts that fail
                // or throw too.
                PlacementStats.getInstance(context).updateOpenCount(false);

                ApiResponse response = api.openCoins(placement);
                // The cached claim is read before this task clears it below, so the first-envelope
                // check and the -5 retry still see the claim's total and multiple.
                ResponseData rd = LocalConfigManager.getInstance().configItems.get(placement);
                if (response.getCode() == 0) {
                    balance = response.getData().getBalance();
                    LocalConfigManager.getInstance().setPageIndex(response.getData().getBalance());
                    // When the cached claim reported a total of exactly 1, flags and cached claims
                    // are cleared for every placement and onFirstBonusOpen fires. The put below
                    // then sets this placement's flag back to false.
                    if (rd != null && rd.getRedEnvelopeTotal() != null && rd.getRedEnvelopeTotal().longValue() == 1) {
                        LocalConfigManager.getInstance().stateFlags.clear();
                        LocalConfigManager.getInstance().configItems.clear();
                        GalnovioEvents.onFirstBonusOpen();
                    }
                    // Null when no API claim has succeeded for this placement on this instance, in
                    // which case the report's level is null.
                    ApiRequest req = placementLevels.get(placement);

                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", LocalConfigManager.getInstance().getReUserId());
                    params.put("level", req == null ? null : req.getLevel());
                    params.put("amount", response.getData().getAmount());
                    params.put("balance", response.getData().getBalance());
                    RedEnvelopeEvents.reportOpen(params);

                    LocalConfigManager.getInstance().stateFlags.put(placement, false);
                    LocalConfigManager.getInstance().configItems.put(placement, null);

                    PlacementStats.getInstance(context).incrementPlaceTotalCount(placement);
                    PlacementStats.getInstance(context).incrementTodayCount();
                    PlacementStats.getInstance(context).incrementPlaceTodayCount(placement);
                    PlacementStats.getInstance(context).updateSerialOpenCount(false);
                    PlacementStats.getInstance(context).updateSerialGiveupCount(true);

                    mainHandler.post(() -> notifySuccess(response));
                } else if (response.getCode() == -5) {
                    LocalConfigManager.getInstance().stateFlags.put(placement, false);
                    LocalConfigManager.getInstance().configItems.put(placement, null);

                    ApiRequest req = placementLevels.get(placement);
                    if (req != null && rd != null && rd.getMultiple() == 1) {
                        // The stored level string is parsed with Integer.valueOf; a non-numeric
                        // level throws and is reported through notifyException instead. ClaimTask
                        // cuts descriptions to 60 characters, so with a 57-character description
                        // the retry sends the original plus "_re".
                        claimMultipleRedEnvelope(req.getLevel() == null ? null : Integer.valueOf(req.getLevel()), req.getDescription() + "_retry", new ClaimMultipleRedEnvelopeListener() {
                            @Override
                            public void onSuccess(boolean hasRedEnvelope, int amount, int multiple, boolean isSimulate, int remainCount) {
                                mainHandler.post(() -> notifyFailure(response));
                            }

                            @Override
                            public void onFailure(GalnovioException e) {
                                mainHandler.post(() -> notifyFailure(response));
                            }
                        });
                    } else {
                        mainHandler.post(() -> notifyFailure(response));
                    }
                } else {
                    // Any other non-zero code is reported through notifyRejected, which builds the
                    // same failure as notifyFailure.
                    mainHandler.post(() -> notifyRejected(response));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifySuccess(ApiResponse response) {
            listener.onSuccess(response.getData().getAmount(), response.getData().getBalance(), response.getData().getBuffs());
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyRejected(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }
    }

    public void getWithdrawalInfo(WithdrawalInfoListener listener) {
        if (isEnabled()) {
            executor.execute(new WithdrawalInfoTask(listener));
        } else {
            listener.onFailure(new GalnovioException(ErrorMessages.redEnvelopeDisabled));
        }
    }

    public interface WithdrawalInfoListener {
        void onSuccess(Integer balance, Integer exchangeRate, List<WithdrawalInfo> withdrawalAmounts);

        void onFailure(GalnovioException e);
    }

    private class WithdrawalInfoTask implements Runnable {

        private final WithdrawalInfoListener mListener;

        WithdrawalInfoTask(WithdrawalInfoListener listener) {
            this.mListener = listener;
        }

        @Override
        public void run() {
            try {

                // Balance, rate and amount list are read on the executor thread and captured by
                // the posted lambda, so the listener gets these values without reading the
                // response again.
                ApiResponse response = api.getWithdrawalInfo();
                if (response.getCode() == 0) {
                    logger.infoLog(response.toString());
                    final Integer balance = response.getData().getBalance();
                    final Integer exchangeRate = response.getData().getExchangeRate();
                    final List<WithdrawalInfo> amountList = response.getData().getAmountList();
                    LocalConfigManager.getInstance().setPageIndex(response.getData().getBalance());
                    mainHandler.post(() -> notifySuccess(balance, exchangeRate, amountList));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifyFailure(ApiResponse response) {
            mListener.onFailure(new GalnovioException(response));
        }

        private void notifyException(Exception e) {
            mListener.onFailure(new GalnovioException(e));
        }

        private void notifySuccess(final Integer balance, final Integer exchangeRate,
                                   final List amountList) {
            mListener.onSuccess(balance, exchangeRate, amountList);
        }
    }

    public interface GetAllWithdrawalRecordsListener {
        void onSuccess(List<RedEnvelopeWithdrawalRecord> allRecords);

        void onFailure(GalnovioException e);
    }

    public void getAllWithdrawalRecords(Integer page, Integer pageSize, GetAllWithdrawalRecordsListener listener) {
        if (isEnabled()) {
            executor.execute(new GetWithdrawalRecordsTask(page, pageSize, listener));
        } else {
            listener.onFailure(new GalnovioException(ErrorMessages.redEnvelopeDisabled));
        }
    }

    class GetWithdrawalRecordsTask implements Runnable {

        private final GetAllWithdrawalRecordsListener listener;
        private final Integer page;
        private final Integer pageSize;

        GetWithdrawalRecordsTask(Integer page, Integer pageSize,
                                 GetAllWithdrawalRecordsListener listener) {
            this.listener = listener;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            try {
                ApiResponse response = api.getWithdrawalRecords(page, pageSize);
                if (response.getCode() == 0) {
                    final ArrayList<RedEnvelopeWithdrawalRecord> records = new ArrayList<>();
                    // Each raw item is turned back into JSON and parsed into
                    // RedEnvelopeWithdrawalRecord, so any item that Gson can serialize becomes a
                    // typed record. An empty list gives an empty success; a null list throws
                    // inside the loop and is reported through notifyException.
                    List rawRecords = response.getDataList();
                    Gson gson = new Gson();
                    for (Object item : rawRecords) {
                        records.add(gson.fromJson(gson.toJson(item), RedEnvelopeWithdrawalRecord.class));
                    }
                    mainHandler.post(() -> notifySuccess(records));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifySuccess(final ArrayList allReceiveRecords) {
            listener.onSuccess(allReceiveRecords);
        }
    }

    public interface CoinRecordListener {
        /**
         * 充值记录回调
         */
        void onSuccess(List<CoinRecord> coinRecords);

        void onFailure(GalnovioException exception);
    }

    public interface ClaimRedEnvelopeUIListener {

        void shouldShowOpenRedEnvelopeUI(boolean invalid);

        void shouldPlayRedEnveloperCollapseAnimation();
    }

    /**
     * 获取充值记录
     *
     * @param page     第几页
     * @param pageSize 一页多少条
     */
    public void getCoinRecord(Integer full, int page, int pageSize, CoinRecordListener listener) {
        // There is no isEnabled check here. A null full throws NullPointerException on the
        // caller's thread, because the CoinRecordTask constructor unboxes it into an int field.
        executor.execute(new CoinRecordTask(full, page, pageSize, listener));
    }

    private class CoinRecordTask implements Runnable {
        private int full;
        private int page;
        private int pageSize;
        private CoinRecordListener listener;

        CoinRecordTask(Integer full, Integer page, Integer pageSize, CoinRecordListener listener) {
            this.full = full;
            this.page = page;
            this.pageSize = pageSize;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                final ApiResponse response = api.getCoinRecords(full, page, pageSize);
                if (response.getCode() == 0) {
                    List<Object> recordObjList = response.getDataList();
                    Gson gson = new Gson();
                    final List<CoinRecord> coinRecordList = new ArrayList<>();
                    for (Object item : recordObjList) {
                        // The Gson round trip from the withdrawal record task is used here too, to
                        // turn each generic item into a CoinRecord.
                        coinRecordList.add(gson.fromJson(gson.toJson(item), CoinRecord.class));
                    }
                    mainHandler.post(() -> notifySuccess(coinRecordList));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifySuccess(final List coinRecords) {
            listener.onSuccess(coinRecords);
        }
    }

    /**
     * Shortest form: monetizedByUser is false and no UI listener is set, so showRedEnvelopeUi does
     * nothing.
     */
    public void claimMultipleRedEnvelope(Integer level, String description, ClaimMultipleRedEnvelopeListener listener) {
        claimMultipleRedEnvelope(level, false, description, listener, null);
    }

    public void claimMultipleRedEnvelope(Integer level, boolean monetizedByUser, String description, ClaimMultipleRedEnvelopeListener listener, ClaimRedEnvelopeUIListener uiListener) {
        claimMultipleRedEnvelope(null, level, monetizedByUser, description, listener, uiListener);
    }

    /**
     * id goes straight to api.claim and is null from the shorter overloads. When disabled, the
     * listener fails at once on the caller's thread.
     */
    public void claimMultipleRedEnvelope(Integer id, Integer level, boolean monetizedByUser, String description, ClaimMultipleRedEnvelopeListener listener, ClaimRedEnvelopeUIListener uiListener) {
        if (isEnabled()) {
            executor.execute(new ClaimTask(id, level, description, monetizedByUser, listener, uiListener));
        } else {
            listener.onFailure(new GalnovioException(ErrorMessages.redEnvelopeDisabled));
        }
    }

    /**
     * Adapts the multiple listener to the plain one: the multiple value is dropped and isSimulate,
     * the innerClaim result, is passed as invalid.
     */
    public void claimRedEnvelope(Integer level, String description, ClaimRedEnvelopeListener listener) {

        claimMultipleRedEnvelope(level, false, description, new ClaimMultipleRedEnvelopeListener() {
            @Override
            public void onSuccess(boolean hasRedEnvelope, int amount, int multiple, boolean isSimulate, int remainCount) {
                listener.onSuccess(hasRedEnvelope, amount, isSimulate, remainCount);
            }

            @Override
            public void onFailure(GalnovioException e) {
                listener.onFailure(e);
            }
        }, null);
    }


    private class ClaimTask implements Runnable {
        private final Integer level;
        private final String description;
        private final ClaimMultipleRedEnvelopeListener listener;
        private final ClaimRedEnvelopeUIListener uiListener;
        private final boolean monetizedByUser;
        private final Integer id;

        ClaimTask(Integer id, Integer level, String description, boolean monetizedByUser, ClaimMultipleRedEnvelopeListener listener, ClaimRedEnvelopeUIListener uiListener) {
            this.level = level;
            // A null description becomes an empty string and one longer than 60 characters keeps
            // its first 60. For example, a 75-character description is sent as 60.
            if (description == null) {
                description = "";
            } else if (description.length() > 60) {
                description = description.substring(0, 60);
            }

            this.description = description;
            this.listener = listener;
            this.uiListener = uiListener;
            this.monetizedByUser = monetizedByUser;
            this.id = id;
        }

        @Override
        public void run() {
            try {
                // The trigger counter is updated on every run, including runs served from the
                // cache.
                PlacementStats.getInstance(context).updateTriggerCount(false);
                // Read before this claim stores a new flag, so the UI decision reflects whether an
                // envelope was already pending before this claim.
                boolean hasUnopenedRedEnvelope = hasUnopenedRedEnvelope();
                ApiResponse response = null;
                ResponseData data = LocalConfigManager.getInstance().configItems.get(placement);
                Date nowDate = new Date();

                // The API is called when nothing is cached or the cache is at least pendingTime
                // seconds old. With pendingTime 30 and a cache stamped at t, a claim at t+20000 ms
                // reuses it, while one at t+30000 ms calls the API. Only responses with a pending
                // envelope are cached, at 662.
                if (data == null || nowDate.getTime() - data.getTime() >= (LocalConfigManager.getInstance().pendingTime * 1000L)) {
                    response = api.claim(placement, id, level == null ? null : String.valueOf(level), description);
                    if (response.getCode() == 0) {
                        placementLevels.put(placement, api.lastRequest);
                        // This flag is what notifySuccess later reads as hasRedEnvelope and what
                        // hasUnopenedRedEnvelope returns.
                        LocalConfigManager.getInstance().stateFlags.put(placement, response.getData().getHasRedEnvelope());

                        // This local shadows the field; the field is only written at 657 through
                        // RedEnvelopeTools.this.
                        Long multipleId = response.getData().getRedEnvelopeId();
                        Long total_no = response.getData().getRedEnvelopeTotal();
                        PlacementStats.getInstance(context).setGlobalTotalCount(total_no == null ? 0 : total_no.longValue());

                        String expr = LocalConfigManager.getInstance().extraParams.get("inner.claim");
                        // The expression runs on every successful API claim and overwrites the
                        // shared innerClaim. Cached runs then reuse the last value.
                        innerClaim = PlacementStats.getInstance(context).runExpression(placement, expr, false);

                        Integer remainCount = response.getData().getRemainCount();
                        // Missing values default to id 0, multiple 1, remaining 0 and amount 0
                        // before they are reported or used.
                        multipleId = multipleId == null ? 0L : multipleId;
                        Integer multiple = response.getData().getMultiple() == null ? 1 : response.getData().getMultiple();
                        remainCount = remainCount == null ? 0 : remainCount;
                        Integer amount = (response.getData().getAmount() == null ? 0 : response.getData().getAmount());
                        // Only a multiplier above 1 keeps the id for later doubling. For example,
                        // multiple 2 with id 17 lets multipleRedEnvelope() send 17, while multiple
                        // 1 leaves null.
                        if (multiple > 1) {
                            RedEnvelopeTools.this.multipleId = multipleId;
                        } else {
                            RedEnvelopeTools.this.multipleId = null;
                        }
                        if (response.getData().getHasRedEnvelope()) {
                            ResponseData rd = response.getData();
                            // The receipt time is stamped here; the cache window check at 639
                            // measures from it.
                            rd.setTime(new Date().getTime());
                            LocalConfigManager.getInstance().configItems.put(placement, rd);
                        }

                        int finalRemainCount = remainCount;
                        mainHandler.post(() -> notifySuccess(amount, multiple, finalRemainCount));

                        // The UI listener is called here on the executor thread, not through
                        // mainHandler, and may run before the posted success callback.
                        showRedEnvelopeUi(hasUnopenedRedEnvelope, response.getData(), uiListener);

                        Map<String, Object> params = new HashMap<>();
                        params.put("balance", response.getData().getBalance());
                        params.put("total_no", total_no);
                        params.put("today_remaining", finalRemainCount);
                        params.put("uid", LocalConfigManager.getInstance().getReUserId());
                        if (level != null) {
                            // Level is reported as a string and left out entirely when null.
                            params.put("level", "" + level);
                        }
                        RedEnvelopeEvents.reportClaim(params);
                    } else {
                        ApiResponse finalResponse = response;
                        mainHandler.post(() -> notifyFailure(finalResponse));
                    }
                } else {
                    // Cached path: no request, no stats or flag changes, and no claim report. The
                    // listener gets the stored claim data with innerClaim from the last API claim.
                    if (listener != null) {
                        Integer remainCount = data.getRemainCount() == null ? 0 : data.getRemainCount();
                        Integer multiple = data.getMultiple() == null ? 1 : data.getMultiple();
                        mainHandler.post(() -> notifyCachedSuccess(data, multiple, remainCount));
                    }

                    showRedEnvelopeUi(hasUnopenedRedEnvelope, data, uiListener);
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        /**
         * When allowRedScene is false, nothing is shown. When an envelope was already pending, the
         * open UI shows only if forceFirst is true and the user monetized. Otherwise it shows when
         * this response has an envelope. If the open UI is not shown but the response has an
         * envelope, the collapse animation plays instead. For example, with an envelope already
         * pending, forceFirst true and monetizedByUser false, the animation plays.
         */
        private void showRedEnvelopeUi(boolean hasUnopenedRedEnvelope, ResponseData responseData, ClaimRedEnvelopeUIListener uiListener) {
            if (uiListener != null) {
                boolean showRed = false;
                if (getConfig().getBoolean(allowRedSceneKey, true)) {
                    if (hasUnopenedRedEnvelope) {
                        if (getConfig().getBoolean(forceFirstKey, true)) {
                            showRed = monetizedByUser;
                        } else {
                            showRed = false;
                        }
                    } else {
                        showRed = responseData.getHasRedEnvelope();
                    }
                }
                if (showRed) {
                    uiListener.shouldShowOpenRedEnvelopeUI(innerClaim);
                } else {
                    if (responseData.getHasRedEnvelope()) {
                        // play animation
                        uiListener.shouldPlayRedEnveloperCollapseAnimation();
                    }
                }
            }
        }

        private void notifySuccess(int amount, int multiple, int remainCount) {
            // hasRedEnvelope is read from stateFlags when this runs on the main thread, not taken
            // from the response.
            listener.onSuccess(readFlag(placement, false), amount, multiple, innerClaim, remainCount);
        }

        private void notifyCachedSuccess(ResponseData responseData, int multiple, int remainCount) {
            // A null hasRedEnvelope counts as false and a null amount as 0.
            listener.onSuccess(responseData.getHasRedEnvelope() == null ? false : responseData.getHasRedEnvelope(), responseData.getAmount() == null ? 0 : responseData.getAmount(), multiple, innerClaim, remainCount);
        }


        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }
    }

    /**
     * Builds its own CoinApi for each run instead of the shared api, and calls the listener
     * directly on the executor thread.
     */
    public class ReceiveRewardTask implements Runnable {

        private final long taskId;
        private final ReceiveRewardListener listener;

        ReceiveRewardTask(long taskId, ReceiveRewardListener listener) {
            this.taskId = taskId;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                ApiResponse response = new CoinApi(context).getReceived(taskId);
                if (response.getCode() == 0) {
                    // Code 0 with no data is reported as invalidTaskKey.
                    if (response.getData() != null)
                        this.listener.onSuccess(response.getData().getAmount(), response.getData().getBalance());
                    else {
                        listener.onFailure(new GalnovioException(ErrorMessages.invalidTaskKey));
                    }
                } else {
                    listener.onFailure(new GalnovioException(response));
                }
            } catch (Exception e) {
                listener.onFailure(new GalnovioException(e));
            }
        }
    }

}
