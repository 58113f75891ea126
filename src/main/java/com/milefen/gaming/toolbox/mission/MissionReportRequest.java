package com.milefen.gaming.toolbox.mission;

import android.content.Context;

import com.milefen.gaming.toolbox.ApiRequest;

import r3.a_2;
import r3.c_2;

/**
 * Request body for mission calls. Only the POST report serializes these fields; the GET fetch uses
 * just the app key in the query.
 */
public class MissionReportRequest extends ApiRequest {

    @a_2
    @c_2("day")
    private int day;

    //任务id
    @a_2
    @c_2("ti")
    private int taskId;
    @a_2
    @c_2("stage")
    private int stage;

    public MissionReportRequest(Context context) {
        super(context);
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
