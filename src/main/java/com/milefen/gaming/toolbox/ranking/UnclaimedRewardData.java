/*
 * Gson-filled record of a ranking reward not yet claimed. localTimestamp is not read from JSON;
 * RankingTools.setUnclaimedData stamps it on receipt, and getEndTimestamp adds the time field to
 * it to give the claim deadline in ms.
 */
package com.milefen.gaming.toolbox.ranking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 未领取奖励的数据
 */
public class UnclaimedRewardData {
    @Expose
    @SerializedName("amount")
    private int amount;
    @Expose
    @SerializedName("time")
    private long rewardTime;
    private long localTimestamp;

    @Expose
    @SerializedName("desc")
    private String description;

    @Expose
    @SerializedName("ucid")
    private long ucId;

    public int getAmount() {
        return amount;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public long getEndTimestamp() {
        return rewardTime + localTimestamp;
    }

    public long getUcId() {
        return ucId;
    }
}
