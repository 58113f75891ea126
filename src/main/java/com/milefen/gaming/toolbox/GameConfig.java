package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.signin.SigninConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r3.a_2;
import r3.c_2;

/**
 * Lists and maps fall back to fresh empty instances when absent. task and signConfig can still be
 * null.
 */
public class GameConfig {

    @a_2
    @c_2("re")
    private Map<String, Object> rewardMap;

    @a_2
    @c_2("placements")
    private Map<String, String> placements;

    @a_2
    @c_2("task")
    private TaskConfig task;

    @a_2
    @c_2("rank")
    private List<RankConfig> rankList;

    @a_2
    @c_2("achieve")
    private List<AchievementModel> achievements;

    @a_2
    @c_2("buff")
    private List<RedEnvelopeBuff> buffList;

    @a_2
    @c_2("sign")
    private SigninConfig signConfig;


    public List<AchievementModel> getAchievements() {
        return achievements == null ? new ArrayList<AchievementModel>() : achievements;
    }

    public List<RedEnvelopeBuff> getBuffList() {
        return buffList == null ? new ArrayList<RedEnvelopeBuff>() : buffList;
    }

    /**
     * The empty fallback is new on each call, so values put into it are lost.
     */
    public Map<String, Object> getRewardMap() {
        return rewardMap == null ? new HashMap<String, Object>() : rewardMap;
    }

    public Map<String, String> getPlacements() {
        return placements == null ? new HashMap<String, String>() : placements;
    }

    /**
     * May be null, so check it before reading missions.
     */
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
