/*
 * Walks through the toolbox features one call at a time. Each call gets an anonymous listener
 * whose success and failure paths both go through answer, and awaitAnswer holds the run until that
 * happens or 10 s pass. The answered flag is the only state shared between calls, so calls never
 * overlap. Some steps read state left by earlier ones: the profile getters after login, the
 * achievement and mission keys taken from lists, and the red envelope steps on one
 * RedEnvelopeTools instance. The invite and the update check are handled apart: the first with no
 * wait, the second by reading the newest dialog.
 */
package com.galvarel.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.GalnovioException;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.TurntableTools;
import com.milefen.gaming.toolbox.UserInfo;
import com.milefen.gaming.toolbox.achievement.AchievementTools;
import com.milefen.gaming.toolbox.mission.MissionTools;
import com.milefen.gaming.toolbox.ranking.RankingTools;
import com.milefen.gaming.toolbox.signin.SigninTools;
import com.milefen.gaming.toolbox.update.UpdateManager;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import installtrace.InstallTrace;

/**
 * The example game's use of the toolbox: login, profile, WeChat login, cloud save, invitation,
 * share image, turntable, update check, red envelopes and coins, ranking, achievements, missions
 * and sign-in.
 */
class ToolboxDemo {
    /**
     * Listeners may set it off the test thread while awaitAnswer polls it, hence volatile.
     */
    private static volatile boolean answered;

    /** Prints what came back to the game; the run goes on to the next call. */
    private static void answer(String what) {
        System.out.println("[game] " + what);
        // Set after the print, so by the time the waiting loop sees it the line is already out.
        answered = true;
    }

    /** Waits for the answer to the call just made. */
    private static void awaitAnswer() {
        // The result is ignored: after 10 s without an answer the run moves on to the next call.
        ExampleRun.await(() -> answered, 10000);
        // Cleared after every wait, answered or not, so the next call starts unanswered.
        answered = false;
    }

    static void run(ExampleGameActivity activity) throws Exception {
        // Toolbox.getInstance gets the Application context, not the Activity.
        Toolbox toolbox = Toolbox.getInstance(activity.getApplicationContext());
        toolbox.login(new Toolbox.LoginListener() {
            public void onSuccess(boolean isLoggedIn, int balance, RedEnvelopeConfig config) {
                answer("login: logged in " + isLoggedIn + ", balance " + balance);
            }

            public void onFailure(GalnovioException e) {
                answer("login failed: " + e.getMessage());
            }
        });
        awaitAnswer();
        // Read right after the login answer, so the getters report whatever the toolbox holds at
        // that point.
        System.out.println("[game] profile: nickname " + toolbox.getNickName() + ", sex " + toolbox.getSex() + ", WeChat " + toolbox.isWxLogined());

        // Installed from a link that player 1001 (the stand-in's first player) shared. The invite
        // goes out on the toolbox's queue ahead of the calls below and answers nothing.
        GameSDK.configShareTrace(activity.getApplication());
        InstallTrace.setInstallParams("userId=1001");
        // No awaitAnswer follows, since tryInvited takes no listener and so nothing will call
        // answer for it.
        toolbox.tryInvited();

        toolbox.wxLogin("example-code", new Toolbox.WXLoginListener() {
            public void onWxLoginSuccess(String nickName, int sex, String headImage) {
                answer("WeChat login: " + nickName + ", sex " + sex + ", head " + headImage);
            }

            public void onWxLoginFailure(GalnovioException e) {
                answer("WeChat login failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        Map<String, Object> save = new HashMap<>();
        save.put("level", 12);
        // save is effectively final, so the success listener prints the same map that was stored.
        toolbox.storageGameData(save, new Toolbox.StorageGameDataListener() {
            public void onStorageGameDataSuccess() {
                answer("cloud save stored: " + save);
            }

            public void onSorageGameDataFailure(GalnovioException e) {
                answer("cloud save failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        toolbox.getInvitorUserInfo(new Toolbox.LookatParentListener() {
            public void onLookatUserInfoSuccess(UserInfo data) {
                // A null UserInfo prints as "invited by: null" instead of being dereferenced.
                answer("invited by: " + (data == null ? null : data.getUserId() + " " + data.getNickName()));
            }

            public void onLookatFailure(GalnovioException e) {
                answer("inviter lookup failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        toolbox.preLoadShareImg(new Toolbox.LoadShareImgListener() {
            public void onSuccess(Bitmap bitmap) {
                answer("share image " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            public void onFailure(GalnovioException e) {
                answer("share image failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        // TurntableTools takes the Activity, and its listener's failure carries a plain Exception
        // rather than GalnovioException.
        TurntableTools.getInstance(activity).login(new TurntableTools.LoginListener() {
            public void onSuccess(boolean enabled, String rewardUrl, String musterUrl, RedEnvelopeConfig config) {
                answer("turntable: enabled " + enabled + ", reward " + rewardUrl);
            }

            public void onFailure(Exception e) {
                answer("turntable failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        // The update check answers with the dialog the player sees.
        UpdateManager.getInstance(activity).checkUpdate();
        // A condition that already holds skips the loop, so this is one idle of the main looper
        // that lets the update dialog appear before it is read.
        ExampleRun.await(() -> true, 0);
        // The newest dialog Robolectric has recorded; null prints "no dialog".
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("[game] update check: " + (dialog == null ? "no dialog"
                : "dialog '" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "'"));

        // One instance created with "level_pass" serves the four red envelope calls below, each
        // started only after the previous one has answered.
        RedEnvelopeTools tools = RedEnvelopeTools.create(activity, "level_pass");
        tools.claimMultipleRedEnvelope(3, false, "level 3 passed", new RedEnvelopeTools.ClaimMultipleRedEnvelopeListener() {
            public void onSuccess(boolean hasRedEnvelope, int amount, int multiple, boolean isSimulate, int remainCount) {
                answer("claim: red envelope " + hasRedEnvelope + ", amount " + amount + ", remaining today " + remainCount);
            }

            public void onFailure(GalnovioException e) {
                answer("claim failed: " + e.getMessage());
            }
        }, null);
        awaitAnswer();
        tools.openRedEnvelope(new RedEnvelopeTools.OpenRedEnvelopeListener() {
            public void onSuccess(Integer amount, Integer balance, Map<String, Integer> attributes) {
                answer("open: amount " + amount + ", balance " + balance);
            }

            public void onFailure(GalnovioException e) {
                answer("open failed: " + e.getMessage());
            }
        });
        awaitAnswer();
        tools.multipleRedEnvelope(new RedEnvelopeTools.MultipleRedEnvelopeListener() {
            public void onSuccess(Integer amount, Integer balance, Map<String, Integer> credits) {
                answer("double: amount " + amount + ", balance " + balance);
            }

            public void onFailure(GalnovioException e) {
                answer("double failed: " + e.getMessage());
            }
        });
        awaitAnswer();
        tools.applyForWithdrawal("Li Lei", 30, "wx-account-7", new RedEnvelopeTools.ApplyForWithdrawalListener() {
            public void onSuccess(String orderId) {
                answer("withdraw 30: order " + orderId);
            }

            public void onFailure(GalnovioException e) {
                answer("withdraw failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        // onSuccess does not call answer, so only onUpdateTheList or onFailure ends the wait; a
        // submission that reached only onSuccess would hold the run for the full 10 s.
        RankingTools.getInstance(activity).submitScore(120, "score", new RankingTools.MarkScoreListener() {
            public void onUpdateTheList(int myRank, String keyName) {
                answer("score 120 submitted to " + keyName + ": rank " + myRank);
            }

            public void onFailure(GalnovioException e) {
                answer("submit score failed: " + e.getMessage());
            }

            public void onSuccess() {
            }
        });
        awaitAnswer();

        AchievementTools achievements = AchievementTools.getInstance(activity);
        // Takes the first entry's key; an empty list makes get(0) throw, which ends the run with
        // that exception.
        String achievement = achievements.getAchievementList().get(0).getAchievementKey();
        achievements.achievementAccept(achievement, new AchievementTools.AchievementListener() {
            public void onAcceptAchievement(int amount, int newPage) {
                answer("achievement " + achievement + " accepted: amount " + amount + ", balance " + newPage);
            }

            public void onAchievementFailure(GalnovioException e) {
                answer("achievement failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        MissionTools missions = MissionTools.getInstance(activity);
        // Same first-entry rule as for the achievements.
        String mission = missions.getMissionList().get(0).getMissionKey();
        missions.completeMission(mission, new MissionTools.DailyListener() {
            public void onDailySuccess(int rewardAmount, int balance) {
                answer("mission " + mission + " completed: amount " + rewardAmount + ", balance " + balance);
            }

            public void onFailure(GalnovioException e) {
                answer("mission failed: " + e.getMessage());
            }
        });
        awaitAnswer();

        SigninTools.getInstance(activity).completeSignin(new SigninTools.SigninListener() {
            public void onSigninSuccess(int amount, int balance) {
                answer("signed in: amount " + amount + ", balance " + balance);
            }

            public void onFailure(GalnovioException e) {
                answer("sign-in failed: " + e.getMessage());
            }
        });
        awaitAnswer();
    }
}
