/*
 * Runs ranking requests and keeps a local copy of scores and rankings for each rank key. Public
 * methods resolve a rank key to its configured id through LocalConfigManager's rank items, then
 * queue a task on a single-thread executor. As a result, calls through RankingApiClient run one at
 * a time, in submission order, off the caller's thread. The tasks post their listener callbacks to
 * the main looper through mainHandler. Items of type 1 store history values and every other type
 * stores today's values. Reward data handed in through setUnclaimedData is consumed by
 * receiveReward, which clears it after a successful claim.
 */
package com.milefen.gaming.toolbox.ranking;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.analytics.EventTracker;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.CommonResponseDataRank;
import com.milefen.gaming.toolbox.ErrorMessages;
import com.milefen.gaming.toolbox.RankConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.analytics.LocalConfigManager;

/**
 * 排行榜工具：提交得分、获取排名和排名列表、领取排行奖励，并在本地记录得分和排名。
 */
public class RankingTools {
    private final static Logger logger = new Logger(RankingTools.class.getSimpleName());
    private final RankingApiClient api;
    private final Handler mainHandler;

    // Receive reward data.
    private UnclaimedRewardData unclaimedData;

    /**
     * Unbounded queue with one core and one max thread: submissions are never rejected and tasks
     * run strictly one after another. The 1 s keep-alive does not stop the core thread.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1,1,1,TimeUnit.SECONDS, taskQueue);

    private static RankingTools instance = null;
    private static Context appContext;

    private RankingTools(Context context) {
        this.api = new RankingApiClient(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The first caller's context builds the API client and is kept as appContext; later calls get
     * the same instance whatever context they pass.
     */
    public static RankingTools getInstance(Context ctx) {
        if (instance == null) {
            instance = new RankingTools(ctx);
            appContext = ctx;
        }
        return instance;
    }

    /**
     * 获取开奖信息
     *
     * @return 是否有开奖
     */
    public boolean canReceiveReward() {
        // True only for a positive amount whose end time is still ahead; with no data,
        // getRewardEndTimestamp returns a past time, so this is false.
        return unclaimedData != null
                && unclaimedData.getAmount() > 0
                && getRewardEndTimestamp() > System.currentTimeMillis();
    }

    public String getDesc() {
        if (unclaimedData == null) return "";
        return unclaimedData.getDescription();
    }


    /**
     * 获取本地记录的历史或今日最高得分
     *
     * @return 最高分
     */
    @Deprecated
    public int getMaxScoreWithKey(String key) {
        // Unknown keys are logged and return 0, and any exception from the config lookup is
        // swallowed with the same result.
        int score = 0;
        boolean found = false;
        try {
            for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
                if (key.equals(item.getKey())) {
                    if (item.getType() == 1) {
                        // 历史排名
                        score = getLocalBestScore(key);
                    } else {
                        // 今日排名
                        score = getLocalScore(key);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.e("examplesdk RankingTools", "getMaxScoreWithKey: " + key + " don't exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return score;
    }

    public int getRewardAmount() {
        if (unclaimedData == null) return 0;
        return unclaimedData.getAmount();
    }

    /**
     * 从服务器拉去历史或者用户的排名和分数
     */
    public void getRankingAndScoreWithKey(String key, GetRankingListener listener) {
        getRankingAndScoreWithKey(key, null,listener);
    }

    /**
     * 从服务器拉去历史或者用户的排名和分数
     */
    public void getRankingAndScoreWithKey(String key, String date,GetRankingListener listener) {
        // Id 0 doubles as "not found", so a rank item configured with id 0 is rejected like an
        // unknown key.
        int rankIndex = 0;
        try {
            for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
                if (key.equals(item.getKey())) {
                    rankIndex = item.getId();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rankIndex == 0) {
            // key does't exist.
            Log.e("examplesdk RankingTools", "getRankingAndScoreWithKey: " + key + ": 请传正确的key");
            // This failure reaches the listener at once on the caller's thread, while queued tasks
            // answer later via mainHandler.
            listener.onFailure(new GalnovioException(ErrorMessages.invalidTaskKey));
        } else {
            executor.execute(new GetRankingTask(key,rankIndex,date,listener));
        }
    }

    /**
     * 从服务器拉去排名列表
     */
    public void getRankingList(String key, RankListListener listener){
        getRankingList(key, null,listener);
    }

    /**
     * 从服务器拉去排名列表
     */
    public void getRankingList(String key, String date,RankListListener listener){
        int rankIndex = 0;
            for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
                if (key.equals(item.getKey())) {
                    rankIndex = item.getId();
                    break;
                }
            }

        if (rankIndex == 0) {
            // key does't exist.
            listener.onFailure(new GalnovioException(ErrorMessages.invalidTaskKey));
        } else {
            executor.execute(new RankListTask(key,rankIndex,date,listener));
        }
    }

    /**
     * 获取本地记录的历史 或者 今日排名
     *
     * @return 排名，key 不存在时返回 -1
     */
    @Deprecated
    public int getRankingWithKey(String key) {
        int ranking = -1;
        boolean found = false;
        for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
            if (key.equals(item.getKey())) {
                if (item.getType() == 1) {
                    // 历史排名
                    ranking = LocalConfigManager.getInstance().getHistoryRanking(key);
                } else {
                    // 今日排名
                    ranking = LocalConfigManager.getInstance().getTodayRanking(key);
                }
                found = true;
                break;
            }
        }
        if (!found) {
            Log.e("examplesdk RankingTools", "getRankingWithKey: " + key + " don't exist");
        }
        return ranking;
    }

    /**
     * 获取奖励兑换截止日期Unix时间戳，单位ms。返回值如果小于当前时间，表示过期。
     */
    public long getRewardEndTimestamp() {
        // Ten seconds in the past marks a missing reward as already expired.
        if (unclaimedData == null) return System.currentTimeMillis() - 10 * 1000;
        return unclaimedData.getEndTimestamp();
    }

    public List<RankingRewardInfo> getRewardInfoList(String key) {
        List<RankingRewardInfo> rewards = null;
        for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
            // Items without a key are skipped. A missing key or a null rewards list yields an
            // empty list rather than null.
            if (item.getKey() != null && item.getKey().equals(key)) {
                rewards = item.getRewards();
                break;
            }
        }
        if (rewards == null) rewards = new ArrayList<>();
        return rewards;
    }

    /**
     * 领取奖励
     */
    public void receiveReward(RedEnvelopeTools.ReceiveRewardListener listener) {
        if (unclaimedData != null) {
            // Uses the context saved by the first getInstance call.
            RedEnvelopeTools tools = RedEnvelopeTools.create(appContext, "inner_use");
            tools.receiveReward(unclaimedData.getUcId(), new RedEnvelopeTools.ReceiveRewardListener() {
                @Override
                public void onSuccess(int rewardCentAmount, int currentCentAmount) {
                    HashMap<String, Object> extras = new HashMap<>();
                    // The description is read before unclaimedData is nulled two lines down;
                    // reversing the order would throw NullPointerException.
                    extras.put("desc", unclaimedData.getDescription());
                    GalnovioEvents.sendInnerEvent(EventTracker.EventName.ReceiveRankingReward, extras);
                    // Clearing makes canReceiveReward false, and a second claim then falls to the
                    // receiveFailed branch.
                    unclaimedData = null;
                    // Both outcomes are forwarded through mainHandler, so the caller's listener
                    // runs on the main thread.
                    mainHandler.post(() -> postSuccess(listener, rewardCentAmount, currentCentAmount));
                }

                @Override
                public void onFailure(GalnovioException error) {
                    mainHandler.post(() -> postFailure(listener, error));
                }

                private void postSuccess(RedEnvelopeTools.ReceiveRewardListener listener, int rewardCentAmount, int currentCentAmount) {
                    listener.onSuccess(rewardCentAmount, currentCentAmount);
                }

                private void postFailure(RedEnvelopeTools.ReceiveRewardListener listener, GalnovioException error) {
                    listener.onFailure(error);
                }
            });
        } else {
            // With nothing to claim, the caller still gets onFailure, posted to the main thread
            // like the other outcomes.
            mainHandler.post(() -> notifyRewardNoData(listener));
        }
    }

    /**
     * 更新排行数据的任务，会做判断 要更新的得分和本地记录值相比的结果
     * 满足更新条件的，需要updataScore到服务器，
     *             在回调中更新本地数据
     * 不满足的，只需要把现有的排名 刷回到listener上
     */
    public void submitScore(int score, String rankKey, MarkScoreListener listener) {
        int rankIndex = 0;
        try {
            for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
                if (rankKey.equals(item.getKey())) {
                    rankIndex = item.getId();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rankIndex == 0) {
            // key does't exist.
            Log.e("examplesdk RankingTools", "submitScore: " + rankKey + ": 请传正确的key");
            // Reported synchronously on the caller's thread; only the queued task answers through
            // mainHandler.
            listener.onFailure(new GalnovioException(ErrorMessages.invalidTaskKey));
        } else {
            executor.execute(new MarkScoreTask(score,rankKey,rankIndex,listener));
        }

    }

    public void setUnclaimedData(UnclaimedRewardData unclaimedData) {
        // The time field is added to this receipt stamp, so time = 86400000 stamped at T gives an
        // end of T + 86400000 ms.
        this.unclaimedData = unclaimedData;
        if (this.unclaimedData != null) {
            unclaimedData.setLocalTimestamp(System.currentTimeMillis());
        }
    }

    private int getLocalBestScore(String key) {
        return LocalConfigManager.getInstance().getHistoryScore(key);
    }

    private int getLocalScore(String key) {
        return LocalConfigManager.getInstance().getTodayScore(key);
    }

    /**
     * Writes the ranking to the history or the today slot of the matching item; an unknown key
     * writes nothing.
     */
    private void saveLocalRank(int rank, String key) {
        for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
            if (key.equals(item.getKey())) {
                if (item.getType() == 1) {
                    // 历史排名
                    LocalConfigManager.getInstance().putHistoryRanking(rank, key);
                } else {
                    // 今日排名
                    LocalConfigManager.getInstance().putTodayRanking(rank, key);
                }
                break;
            }
        }
    }

    /**
     * Decides whether MarkScoreTask uploads. Type 1 needs a score strictly above the stored
     * history best: 120 over 100 uploads, 100 over 100 does not. Every other type always uploads.
     * Unknown keys and exceptions give false, so those scores are never sent.
     */
    private boolean isScoreImproved(String key, int score) {
        boolean found = false;
        boolean improved = false;
        try {
            for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
                if (key.equals(item.getKey())) {
                    if (item.getType() == 1) {
                        // 历史排名
                        improved = score > getLocalBestScore(key);
                    } else {
                        improved = true;
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.e("examplesdk RankingTools", "rankingKey: " + key + " don't exist");
            }
        } catch (Exception e) {
            Log.e("examplesdk RankingTools", "error: " + e);
        }
        return improved;
    }

    /**
     * Stores the score: history score for type 1, today's score otherwise. submitScore passes the
     * uploaded score here.
     */
    private void saveLocalScore(int score, String key) {
        for (RankConfig item : LocalConfigManager.getInstance().getRankItems()) {
            if (key.equals(item.getKey())) {
                if (item.getType() == 1) {
                    // 历史得分
                    LocalConfigManager.getInstance().putHistoryScore(score, key);
                } else {
                    // 今日得分
                    LocalConfigManager.getInstance().putTodayScore(score, key);
                }
                break;
            }
        }
    }

    private static void notifyRewardNoData(RedEnvelopeTools.ReceiveRewardListener listener) {
        listener.onFailure(new GalnovioException(ErrorMessages.receiveFailed));
    }

    /**
     * Delivers the user's rank and score for one rank key; onSuccess gets 0 for both when the
     * reply has no data.
     */
    public interface GetRankingListener {
        void onSuccess(int myRanking, int maxScore);
        void onFailure(GalnovioException error);
    }

    private class GetRankingTask implements Runnable {
        private final String keyName;
        private final int rankId;
        private final GetRankingListener listener;
        private final String date;

        GetRankingTask(String key,int rankIndex,String date ,GetRankingListener listener) {
            this.keyName = key;
            this.listener = listener;
            this.rankId = rankIndex;
            this.date = date;
        }

        @Override
        public void run() {
            // Without a listener, the task ends before any request is made.
            if(listener==null){
                return;
            }
            ApiResponse response;
            try {
                response = api.fetchRanking(keyName, rankId,date);
                // Code 0 marks success; any other code is handed back inside a GalnovioException.
                if (response.getCode() == 0) {
                    int ranking = 0;
                    int maxScore = 0;
                    if(response.getData()!=null){
                        ranking = response.getData().getRanking();
                        maxScore = response.getData().getScore();
                    }

                    final int myRanking = ranking;
                    final int myMaxScore = maxScore;
                    mainHandler.post(() -> notifySuccess(myRanking, myMaxScore));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                // Covers network failures and the login-required GalnovioException that
                // fetchRanking throws when no user id is stored.
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifySuccess(int ranking, int maxScore) {
            listener.onSuccess(ranking, maxScore);
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }
    }

    public interface RankListListener {
        void onSuccess(int myRanking, List<RankingUserInfo> list);
        void onFailure(GalnovioException error);
    }

    private class RankListTask implements Runnable {
        private final String keyName;
        private final int rankId;
        private final String date;
        private RankListListener listener;

        RankListTask(String keyName, int rankIndex, String date, RankListListener listener) {
            this.keyName = keyName;
            this.rankId = rankIndex;
            this.listener = listener;
            this.date = date;
        }

        @Override
        public void run() {

            ApiResponse response;
            try {
                response = api.fetchRankList(keyName, rankId,date); // 如果返回数据成功，我们会存一些数据在本地。
                final List<CommonResponseDataRank> list;
                if (response.getCode() == 0) {
                    // A success reply without data throws NullPointerException here, and the catch
                    // below turns it into onFailure.
                    list = response.getData().getAllRankings();
                    List<RankingUserInfo> userInfoList = new ArrayList<>();
                    int userRank = -1;
                    // Rows are matched against the stored user id, read now rather than when the
                    // API client was built.
                    int myUid = LocalConfigManager.getInstance().getReUserId();
                    if(list!=null) {
                        // 找到当前用户所在的位置
                        for (CommonResponseDataRank row : list) {
                            if (row.getUserId() == myUid) {
                                // The ranking is the 1-based position from list.indexOf, so the
                                // third row gives 3 whatever that row's own ranking field holds.
                                userRank = list.indexOf(row) + 1;
                                // The nickname is replaced before the copy, but
                                // RankingUserInfo.getNickname returns weNickname when that is
                                // non-empty, so the replacement shows only on rows without one.
                                row.setNickname("我");
                            }
                            userInfoList.add(new RankingUserInfo(row));
                        }
                    }
                    // Only a found position is cached; -1 leaves the stored ranking unchanged.
                    if (userRank > 0) saveLocalRank(userRank, keyName);
                    final int myRanking = userRank;
                    mainHandler.post(() -> notifySuccess(myRanking, userInfoList));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                mainHandler.post(() -> notifyException(e));
            }
        }

        private void notifySuccess(int myRanking, List<RankingUserInfo> list) {
            listener.onSuccess(myRanking, list);
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyException(Exception e) {
            listener.onFailure(new GalnovioException(e));
        }
    }

    /**
     * onSuccess reports that the submission was handled and onUpdateTheList then supplies the
     * ranking; onFailure comes instead of both.
     */
    public interface MarkScoreListener {
        void onUpdateTheList(int myRank, String keyName);
        void onFailure(GalnovioException error);
        void onSuccess();
    }

    private class MarkScoreTask implements Runnable {
        private final int score;
        private final String keyName;
        private final int rankId;
        private final MarkScoreListener listener;

        MarkScoreTask(int score, String keyName, int rankId, MarkScoreListener listener) {
            this.score = score;
            this.keyName = keyName;
            this.rankId = rankId;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // A score that is not an improvement is never uploaded. The listener gets
                // onSuccess, then the locally cached ranking, which is -1 for an unknown key.
                if (!isScoreImproved(keyName, score)) {
                    if(listener==null)return;
                    mainHandler.post(() -> listener.onSuccess());
                    final int ranking = getRankingWithKey(keyName);
                    // Both posts go to the same Handler, so onSuccess arrives before
                    // onUpdateTheList.
                    mainHandler.post(() -> notifyUpdateAfterFetch(ranking));
                    return;
                }

                // Throws GalnovioException when no user is logged in, which lands in the catch
                // below.
                ApiResponse response = api.uploadScore(score, keyName, rankId);
                if(listener==null)return;

                if (response.getCode() == 0) {
                    // The uploaded score becomes the new local value only after the server accepts
                    // it.
                    saveLocalScore(score, keyName);
                    mainHandler.post(() -> listener.onSuccess());
                    // Non-positive server rankings become -1 and are not cached; a reply ranking
                    // of 0 reaches the listener as -1.
                    int finalRanking = response.getData().getRanking() > 0 ? response.getData().getRanking() : -1;


                    if (finalRanking > 0) {
                        saveLocalRank(finalRanking, keyName);
                    }

                    mainHandler.post(() -> notifyUpdateAfterSubmit(finalRanking));
                } else {
                    mainHandler.post(() -> notifyFailure(response));
                }
            } catch (Exception e) {
                if(listener!=null){
                    // This path calls onFailure directly on the executor thread, not through
                    // mainHandler.
                    listener.onFailure(new GalnovioException(e));
                }
                e.printStackTrace();
            }
        }

        private void notifyUpdateAfterSubmit(int finalRanking) {
            listener.onUpdateTheList(finalRanking, keyName);
        }

        private void notifyFailure(ApiResponse response) {
            listener.onFailure(new GalnovioException(response));
        }

        private void notifyUpdateAfterFetch(int ranking) {
            listener.onUpdateTheList(ranking, keyName);
        }
    }
}
