package com.galvarel.example;

import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.achievement.AchievementTools;
import com.milefen.gaming.toolbox.mission.MissionCompletedModel;
import com.milefen.gaming.toolbox.mission.MissionTools;
import com.milefen.gaming.toolbox.ranking.RankingTools;
import com.milefen.gaming.toolbox.ranking.RankingUserInfo;
import com.milefen.gaming.toolbox.signin.SigninTools;

import java.util.List;

/**
 * The example game's use of ranking, achievements, missions and sign-in.
 */
class TasksDemo {
    private static volatile int pending;

    private static void step(String what) {
        System.out.println("[game] " + what);
        pending--;
    }

    private static void await(int callbacks) {
        pending += callbacks;
        ExampleRun.await(() -> pending <= 0, 10000);
        pending = 0;
    }

    static void run(ExampleGameActivity activity) throws Exception {
        Toolbox.getInstance(activity).login(new Toolbox.LoginListener() {
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig config) {
                step("login: balance=" + balance);
            }

            public void onFailure(GalnovioException e) {
                step("login failed: " + e.getMessage());
            }
        });
        await(1);

        RankingTools ranking = RankingTools.getInstance(activity);
        ranking.submitScore(120, "score", new RankingTools.MarkScoreListener() {
            public void onUpdateTheList(int myRank, String keyName) {
                step("score 120 submitted to " + keyName + ": rank " + myRank);
            }

            public void onFailure(GalnovioException e) {
                step("submit score failed: " + e.getMessage());
            }

            public void onSuccess() {
            }
        });
        await(1);
        ranking.getRankingList("score", new RankingTools.RankListListener() {
            public void onSuccess(int myRanking, List<RankingUserInfo> list) {
                StringBuilder rows = new StringBuilder();
                for (RankingUserInfo u : list) rows.append(" ").append(u.getRanking()).append(".").append(u.getNickname()).append("=").append(u.getScore());
                step("ranking list, mine at " + myRanking + ":" + rows);
            }

            public void onFailure(GalnovioException e) {
                step("ranking list failed: " + e.getMessage());
            }
        });
        await(1);
        System.out.println("[game] best score " + ranking.getMaxScoreWithKey("score") + ", rank " + ranking.getRankingWithKey("score")
                + ", ranking reward " + ranking.getRewardAmount() + " claimable=" + ranking.canReceiveReward());
        ranking.receiveReward(new RedEnvelopeTools.ReceiveRewardListener() {
            public void onSuccess(int amount, int balance) {
                step("ranking reward received: amount=" + amount + " balance=" + balance);
            }

            public void onFailure(GalnovioException e) {
                step("ranking reward failed: " + e.getMessage());
            }
        });
        await(1);

        AchievementTools achievements = AchievementTools.getInstance(activity);
        AchievementModel first = achievements.getAchievementList().get(0);
        achievements.achievementAccept(first.getAchievementKey(), new AchievementTools.AchievementListener() {
            public void onAcceptAchievement(int amount, int newPage) {
                step("achievement " + first.getName() + " accepted: amount=" + amount + " balance=" + newPage);
            }

            public void onAchievementFailure(GalnovioException e) {
                step("achievement failed: " + e.getMessage());
            }
        });
        await(1);
        achievements.multiple(new AchievementTools.AchievementMultipleListener() {
            public void onMultipleSuccess(int amount, int newPage) {
                step("achievement doubled: amount=" + amount + " balance=" + newPage);
            }

            public void onFailure(GalnovioException e) {
                step("achievement double failed: " + e.getMessage());
            }
        });
        await(1);

        MissionTools missions = MissionTools.getInstance(activity);
        String key = missions.getMissionList().get(0).getMissionKey();
        missions.completeMission(key, new MissionTools.DailyListener() {
            public void onDailySuccess(int rewardAmount, int balance) {
                step("mission " + key + " completed: amount=" + rewardAmount + " balance=" + balance
                        + ", left today " + missions.getMissionList().get(0).getCount());
            }

            public void onFailure(GalnovioException e) {
                step("mission failed: " + e.getMessage());
            }
        });
        await(1);
        missions.getCompletedMissions(new MissionTools.GetCompletedMissionsListener() {
            public void onSuccess(List<MissionCompletedModel> tasks) {
                StringBuilder s = new StringBuilder();
                for (MissionCompletedModel t : tasks) s.append(" ").append(t.getTaskKey()).append("x").append(t.getCount());
                step("missions completed today:" + s);
            }

            public void onFailure(GalnovioException e) {
                step("completed missions failed: " + e.getMessage());
            }
        });
        await(1);

        SigninTools signin = SigninTools.getInstance(activity);
        System.out.println("[game] sign-in allowed=" + signin.allowSign() + " days=" + signin.getSigninDays() + " rewards=" + signin.getSigninList());
        signin.completeSignin(new SigninTools.SigninListener() {
            public void onSigninSuccess(int amount, int balance) {
                step("signed in: amount=" + amount + " balance=" + balance + " days=" + signin.getSigninDays());
            }

            public void onFailure(GalnovioException e) {
                step("sign-in failed: " + e.getMessage());
            }
        });
        await(1);
        signin.multiple(new SigninTools.SigninMultipleListener() {
            public void onMultipleSuccess(int amount, int balance) {
                step("sign-in doubled: amount=" + amount + " balance=" + balance);
            }

            public void onFailure(GalnovioException e) {
                step("sign-in double failed: " + e.getMessage());
            }
        });
        await(1);
    }
}
