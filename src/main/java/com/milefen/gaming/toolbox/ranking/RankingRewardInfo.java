/*
 * Holds one ranking reward tier mapped from JSON by Gson: the rank range from "min" to "max", the
 * "rank" group number, a coin amount and a description, readable only through getters.
 */
package com.milefen.gaming.toolbox.ranking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RankingRewardInfo {
    @Expose
    @SerializedName("min")
    private int minRanking;

    @Expose
    @SerializedName("max")
    private int maxRanking;

    @Expose
    @SerializedName("rank")
    private int groupNum;

    @Expose
    @SerializedName("coin")
    private int coin;

    @Expose
    @SerializedName("desc")
    private String desc;

    public int getMinRanking() {
        return minRanking;
    }

    public int getMaxRanking() {
        return maxRanking;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public int getCoin() {
        return coin;
    }

    public String getDesc() {
        return desc;
    }
}
