package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.ranking.RankingRewardInfo;

import java.util.List;

import r3.a_2;
import r3.c_2;

public class RankConfig {
    @a_2
    @c_2("id")
    private int id;

    @a_2
    @c_2("key")
    private String key;

    @a_2
    @c_2("type")
    private int type;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("description")
    private String description;

    @a_2
    @c_2("config")
    private List<RankingRewardInfo> rewards;

    /**
     * May be null when config is absent, unlike the GameConfig lists, which default to empty.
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
