/*
 * Runs mission server calls on one background thread and posts most results to listeners on the
 * main thread. completeMission looks a key up in the locally stored mission config and queues a
 * DailyTask. That task reports progress through MissionClient, saves the reward's record id and
 * balance, sends analytics events, logs in again when the day has changed and marks the mission
 * complete locally. getCompletedMissions queues a CompletedMissions fetch behind any pending
 * reports. multiple relies on the lastRecordId left by the most recent successful report, which
 * the worker thread writes and the caller's thread reads.
 */
package com.milefen.gaming.toolbox.mission;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

import util.PlacementKeys;

public class MissionTools {
    private final static Logger logger = new Logger(MissionTools.class.getSimpleName());
    private static MissionTools instance;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private final MissionClient client;
    private final Context context;
    private final Handler mainHandler;
    /**
     * One core thread, one maximum thread and an unbounded queue. Tasks are never rejected for
     * capacity and never run in parallel, so writes to lastRecordId happen one at a time.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);
    /**
     * -1 means no report has succeeded since this instance was created, which makes multiple fail
     * at once; each successful report overwrites it with that reward's record id.
     */
    private int lastRecordId = -1;

    private MissionTools(Context context) {
        this.context = context;
        this.client = new MissionClient(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only the first call's context is kept, and the client and main-thread handler built from it
     * serve every later caller; synchronized keeps concurrent first calls from creating two
     * instances.
     */
    public static synchronized MissionTools getInstance(Context context) {
        if (instance == null) {
            instance = new MissionTools(context);
        }
        return instance;
    }

    private static void notifyFailure(DailyListener listener) {
        listener.onFailure(new GalnovioException(ErrorMessages.invalidTaskKey));
    }

    /**
     * An unknown key is reported through the main-thread handler, matching the thread on which
     * DailyTask delivers its results.
     */
    public void completeMission(String key, DailyListener listener) {
        Map taskMap = LocalConfigManager.getInstance().getMissionTask().getConfig();
        if (taskMap.containsKey(key)) {
            Gson gson = new Gson();
            // The config value is a generic Gson structure, so it is written back to JSON and read
            // as MissionStageRecord; a value like {"stage":2,"id":15} queues a report of stage 2
            // for task id 15.
            String taskJsonStr = gson.toJson(taskMap.get(key));
            MissionStageRecord missionStage = gson.fromJson(taskJsonStr, MissionStageRecord.class);
            executor.execute(new DailyTask(key, missionStage.getStage(), missionStage.getId(), listener));
        } else {
            mainHandler.post(() -> notifyFailure(listener));
        }
    }

    /**
     * 获取已完成的任务
     *
     * @param listener 结果回调
     */
    public void getCompletedMissions(GetCompletedMissionsListener listener) {
        // With a single worker, this fetch runs only after every report queued before it has
        // finished.
        executor.execute(new CompletedMissions(listener));
    }

    /**
     * 获取任务配置列表
     *
     * @return 任务配置列表
     */
    public List<MissionConfig> getMissionList() {
        // Reads the cached config on the caller's thread with no network call.
        return LocalConfigManager.getInstance().getMissionTask().getMissions();
    }

    /**
     * 获取倍数
     *
     * @param multipleMissionListener 返回监听
     */
    public void multiple(final MissionMultipleListener multipleMissionListener) {
        // This check and its failure callback run synchronously on the caller's thread, unlike the
        // queued paths.
        if (lastRecordId == -1) {
            multipleMissionListener.onFailure(new GalnovioException(ErrorMessages.cannotMultiple));
        } else {
            // Multiplies the record id from the last successful report.
            RedEnvelopeTools.create(context, "inner_use").multipleRedEnvelope((long) lastRecordId, new RedEnvelopeTools.MultipleRedEnvelopeListener() {
                @Override
                public void onFailure(GalnovioException exception) {
                    multipleMissionListener.onFailure(new GalnovioException(exception));
                }

                @Override
                public void onSuccess(Integer amount, Integer balance, Map credits) {
                    // Stores the balance in the page-index slot, as a successful report does.
                    LocalConfigManager.getInstance().setPageIndex(balance);
                    multipleMissionListener.onMultipleSuccess(amount, balance);
                }
            });
        }
    }

    /**
     * Unlike the other listeners, onFailure here runs on the caller's thread when no record id is
     * stored yet.
     */
    public interface MissionMultipleListener {
        /**
         * 倍数领取失败
         *
         * @param error 错误详情
         */
        void onFailure(GalnovioException error);

        /**
         * 倍数领取成功回调
         *
         * @param reward       本次获得倍数
         * @param afterBalance 领取之后剩余余额
         */
        void onMultipleSuccess(int reward, int afterBalance);
    }

    /**
     * Reports one mission step on the worker thread; local state changes and events happen only
     * for a code 0 reply with an empty cause.
     */
    private class DailyTask implements Runnable {
        private final DailyListener listener;
        private final String missionKey;
        private final int stage;
        private final int taskId;

        DailyTask(String missionKey, int stage, int taskId, DailyListener listener) {
            this.listener = listener;
            this.stage = stage;
            this.taskId = taskId;
            this.missionKey = missionKey;
        }

        @Override
        public void run() {
            try {
                // Read before this report's balance is stored, so 0 here marks the first reward.
                // With a stored 0 and a returned balance of 30, the index becomes 30 and
                // onFirstBonusOpen fires, while the next report reads 30 and skips it.
                final int pageIndex = LocalConfigManager.getInstance().getPageIndex();
                final MissionResponse response = client.reportProgress(stage, taskId);
                // With a null listener the report is still sent, but its reply is ignored: no
                // record id, balance, event or completion is saved.
                if (listener != null) {
                    // Code 0 with an empty cause means the reward was granted. Code 0 with a cause
                    // is reported as a failure carrying that cause, and any other code as a
                    // failure built from the whole response.
                    if (response.getCode() == 0) {
                        if (PlacementKeys.isEmpty(response.getData().getCause())) {
                            final int amount = response.getData().getAmount();
                            final int total = response.getData().getBalance();
                            // The record id arrives as a string; a non-numeric value throws before
                            // the balance is stored and ends in the catch below as a failure.
                            lastRecordId = Integer.parseInt(response.getData().getRecordId());
                            LocalConfigManager.getInstance().setPageIndex(total);
                            if (pageIndex == 0) {
                                //第一个红包事件
                                GalnovioEvents.onFirstBonusOpen();
                            }
                            //任务完成
                            Map<String, Object> event = new HashMap<>();
                            if (missionKey != null) {
                                event.put("key", missionKey);
                            }
                            GalnovioEvents.sendInnerEvent(EventTracker.EventName.MissionComplete, event);

                            //如果跨天,需要再次登录
                            if (!(LocalConfigManager.getInstance().getToday().equals(LocalConfigManager.getInstance().getUserLoginDate()))) {
                                // When the stored today differs from the login date, a new login
                                // runs before the mission is marked complete; both login outcomes
                                // still mark it and call onDailySuccess.
                                Toolbox.getInstance(context).login(LocalConfigManager.getInstance().getSessionId(), new Toolbox.LoginListener() {

                                    @Override
                                    public void onFailure(GalnovioException exception) {
                                        Log.e("GalnovioSDK", "onFailure: relogin " + exception);
                                        LocalConfigManager.getInstance().completeMission(missionKey);
                                        mainHandler.post(() -> notifyReloginFailed(amount, total));
                                    }

                                    // Here the balance passed on is the one returned by the login,
                                    // while the failure path passes the report's total.
                                    @Override
                                    public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig redEnvelopeConfig) {
                                        LocalConfigManager.getInstance().completeMission(missionKey);
                                        mainHandler.post(() -> notifyReloginSuccess(amount, balance));

                                    }

                                    private void notifyReloginSuccess(int amount, int total) {
                                        listener.onDailySuccess(amount, total);
                                    }

                                    private void notifyReloginFailed(int amount, int total) {
                                        listener.onDailySuccess(amount, total);
                                    }
                                });
                            } else {
                                // Same day: marks the mission complete locally and reports the
                                // amount and balance from this reply.
                                LocalConfigManager.getInstance().completeMission(missionKey);
                                mainHandler.post(() -> notifySuccess(amount, total));
                            }


                        } else {
                            mainHandler.post(() -> notifyError(response));
                        }
                    } else {
                        mainHandler.post(() -> notifyResponseError(response));
                    }
                }
            } catch (Exception e) {
                // Any exception, including runtime ones such as a parse failure, reaches the
                // listener on the main thread; the stack trace is printed even without a listener.
                if (listener != null) {
                    mainHandler.post(() -> notifyException(e));
                }
                e.printStackTrace();
            }
        }

        private void notifySuccess(int amount, int total) {
            listener.onDailySuccess(amount, total);
        }

        private void notifyError(MissionResponse response) {
            listener.onFailure(new GalnovioException(response.getData().getCause()));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }

        private void notifyResponseError(MissionResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

    }

    private class CompletedMissions implements Runnable {
        private final GetCompletedMissionsListener listener;

        CompletedMissions(GetCompletedMissionsListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                MissionResponse response = client.fetchCompleted();
                // dataList holds the array that MissionClient moved out of data; each raw entry is
                // re-serialized and parsed into MissionCompletedModel, keeping the server's order.
                if (response.getCode() == 0) {
                    List list = response.getDataList();//原始任务list
                    List<MissionCompletedModel> tasks = new ArrayList<>();//全部完成的任务列表
                    Gson gson = new Gson();
                    for (Map item : (List<Map>) list) {
                        String jsonStr = gson.toJson(item);
                        MissionCompletedModel task = gson.fromJson(jsonStr, MissionCompletedModel.class);
                        tasks.add(task);
                    }
                    mainHandler.post(() -> succeed(tasks));
                } else {
                    mainHandler.post(() -> failResponse(response));
                }
            } catch (Exception e) {
                // A missing login, network errors and parsing errors all end here and are posted
                // as a failure on the main thread.
                mainHandler.post(() -> failException(e));
            }
        }

        private void failResponse(MissionResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void failException(Exception e) {
            listener.onFailure(new GalnovioException(e));

        }

        private void succeed(List tasks) {
            listener.onSuccess(tasks);
        }
    }

    /**
     * Both callbacks are posted through the main-thread handler, including after a relogin.
     */
    public interface DailyListener {
        /**
         * 领取失败
         *
         * @param error 领取失败的原因
         */
        void onFailure(GalnovioException error);

        /**
         * 领取红包成功的回调
         *
         * @param rewardAmount 本次领取到的奖励金额
         * @param balance      领取后的剩余总额
         */
        void onDailySuccess(int rewardAmount, int balance);
    }

    /**
     * Both callbacks are posted through the main-thread handler.
     */
    public interface GetCompletedMissionsListener {
        /**
         * 任务请求失败如何处理
         *
         * @param error 错误信息
         */
        void onFailure(GalnovioException error);

        /**
         * 任务请求成功
         *
         * @param tasks 入参为自定义类型的任务列表
         */
        void onSuccess(List<MissionCompletedModel> tasks);
    }
}
