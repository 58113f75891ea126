/*
 * One ranking definition from the game config's rank list. It holds an id, key, type, name and
 * description, plus the reward tiers read from the JSON key config.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.ranking.RankingRewardInfo;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RankConfig {
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("config")
    private List<RankingRewardInfo> rewards;

    /**
     * Unlike GameConfig's list getters, this returns null when config is absent.
     */
    public List<RankingRewardInfo> getRewards() {
        return rewards;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

}
