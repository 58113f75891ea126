/*
 * Holds the game configuration that the server sends under conf: reward settings, ad placements,
 * tasks, rankings, achievements, buffs and sign-in setup. The list and map getters return a new
 * empty collection when their key is absent, so callers can iterate without null checks. getTask
 * and getSignConfig, however, can return null.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.signin.SigninConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameConfig {

    @Expose
    @SerializedName("re")
    private Map<String, Object> rewardMap;

    @Expose
    @SerializedName("placements")
    private Map<String, String> placements;

    @Expose
    @SerializedName("task")
    private TaskConfig task;

    @Expose
    @SerializedName("rank")
    private List<RankConfig> rankList;

    @Expose
    @SerializedName("achieve")
    private List<AchievementModel> achievements;

    @Expose
    @SerializedName("buff")
    private List<RedEnvelopeBuff> buffList;

    @Expose
    @SerializedName("sign")
    private SigninConfig signConfig;


    /**
     * The empty fallback is created fresh on each call and is not stored, so anything added to it
     * is lost.
     */
    public List<AchievementModel> getAchievements() {
        return achievements == null ? new ArrayList<AchievementModel>() : achievements;
    }

    public List<RedEnvelopeBuff> getBuffList() {
        return buffList == null ? new ArrayList<RedEnvelopeBuff>() : buffList;
    }

    /**
     * This raw map is what ResponseData.getRedEnvelopeConfig passes to RedEnvelopeConfig.
     */
    public Map<String, Object> getRewardMap() {
        return rewardMap == null ? new HashMap<String, Object>() : rewardMap;
    }

    public Map<String, String> getPlacements() {
        return placements == null ? new HashMap<String, String>() : placements;
    }

    public TaskConfig getTask() {
        return task;
    }

    public List<RankConfig> getRankList() {
        return rankList == null ? new ArrayList<RankConfig>() : rankList;
    }

    public SigninConfig getSignConfig() {
        return signConfig;
    }
}
