package com.milefen.gaming.toolbox;

import com.milefen.gaming.toolbox.mission.MissionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import r3.a_2;
import r3.c_2;

public class TaskConfig {
    @a_2
    @c_2("list")
    private List<MissionConfig> missions;

    @a_2
    @c_2("config")
    private Map config;

    /**
     * May be null when absent; missions, by contrast, falls back to an empty list.
     */
    public Map getConfig() {
        return config;
    }

    public List<MissionConfig> getMissions() {
        return missions == null ? new ArrayList<MissionConfig>() : missions;
    }
}
