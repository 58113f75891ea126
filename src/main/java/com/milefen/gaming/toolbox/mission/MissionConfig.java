package com.milefen.gaming.toolbox.mission;

import r3.a_2;
import r3.c_2;

/**
 * One configured mission from the local mission settings, as returned by getMissionList.
 */
public class MissionConfig {
    @a_2
    @c_2("amount")
    private int amount;

    @a_2
    @c_2("count")
    private int count;

    //任务描述
    @a_2
    @c_2("description")
    private String desc;

    //任务唯一标识
    @a_2
    @c_2("key")
    private String missionKey;

    @a_2
    @c_2("multiple")
    private int multiple;

    @a_2
    @c_2("name")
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
     * Decrements in place with no lower bound, so count can drop below zero.
     */
    public void reduceCount() {
        count--;
    }
}
