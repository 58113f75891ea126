/*
 * Request body for mission calls, adding day, task id and stage to the app key, user id and token
 * handling inherited from ApiRequest; MissionClient serializes it with Gson for POSTs, where
 * taskId appears under the JSON name ti.
 */
package com.milefen.gaming.toolbox.mission;

import android.content.Context;

import com.milefen.gaming.toolbox.ApiRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MissionReportRequest extends ApiRequest {

    @Expose
    @SerializedName("day")
    private int day;

    //任务id
    @Expose
    @SerializedName("ti")
    private int taskId;
    @Expose
    @SerializedName("stage")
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
