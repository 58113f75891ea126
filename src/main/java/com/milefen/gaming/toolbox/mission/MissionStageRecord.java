/*
 * Gson model read from a mission's config entry by completeMission, supplying the stage and id
 * that a progress report sends.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MissionStageRecord {
    @Expose
    @SerializedName("stage")
    private int stage;

    @Expose
    @SerializedName("id")
    private int id;

    public int getStage() {
        return stage;
    }

    public int getId() {
        return id;
    }
}
