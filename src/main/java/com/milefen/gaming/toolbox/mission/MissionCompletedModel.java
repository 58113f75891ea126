/*
 * Gson model of one entry in the completed-missions list, holding its task key and count;
 * CompletedMissions builds one per raw entry.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MissionCompletedModel {
    @Expose
    @SerializedName("count")
    private Integer count;

    @Expose
    @SerializedName("taskKey")
    private String taskKey;

    public Integer getCount() {
        return count;
    }

    public String getTaskKey() {
        return taskKey;
    }
}
