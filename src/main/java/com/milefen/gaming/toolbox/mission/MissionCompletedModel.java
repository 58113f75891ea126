package com.milefen.gaming.toolbox.mission;

import r3.a_2;
import r3.c_2;

/**
 * One completed mission rebuilt from a map in the completed-missions response.
 */
public class MissionCompletedModel {
    @a_2
    @c_2("count")
    private Integer count;

    @a_2
    @c_2("taskKey")
    private String taskKey;

    public Integer getCount() {
        return count;
    }

    public String getTaskKey() {
        return taskKey;
    }
}
