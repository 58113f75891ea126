package com.milefen.gaming.toolbox.mission;

import r3.a_2;
import r3.c_2;

/**
 * Stage and task id of one task map entry, passed on by reportProgress.
 */
public class MissionStageRecord {
    @a_2
    @c_2("stage")
    private int stage;

    @a_2
    @c_2("id")
    private int id;

    public int getStage() {
        return stage;
    }

    public int getId() {
        return id;
    }
}
