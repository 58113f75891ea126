/*
 * Gson model of one mission's configuration as returned by getMissionList, with each field mapped
 * from the JSON name in its annotation; only count can change after parsing, through reduceCount.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MissionConfig {
    @Expose
    @SerializedName("amount")
    private int amount;

    @Expose
    @SerializedName("count")
    private int count;

    //任务描述
    @Expose
    @SerializedName("description")
    private String desc;

    //任务唯一标识
    @Expose
    @SerializedName("key")
    private String missionKey;

    @Expose
    @SerializedName("multiple")
    private int multiple;

    @Expose
    @SerializedName("name")
    private String name;

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public String getMissionKey() {
        return missionKey;
    }

    public int getMultiple() {
        return multiple;
    }

    public String getName() {
        return name;
    }

    /**
     * Decrements with no lower bound, so a count of 0 becomes -1.
     */
    public void reduceCount() {
        count--;
    }
}
