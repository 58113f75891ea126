/*
 * Task section of the game config. The mission list comes back empty rather than null when absent,
 * while the raw config map can be null.
 */
package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.mission.MissionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskConfig {
    @Expose
    @SerializedName("list")
    private List<MissionConfig> missions;

    @Expose
    @SerializedName("config")
    private Map config;

    public Map getConfig() {
        return config;
    }

    public List<MissionConfig> getMissions() {
        return missions == null ? new ArrayList<MissionConfig>() : missions;
    }
}
