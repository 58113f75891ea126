package com.milefen.gaming.toolbox.achievement;

import android.content.Context;

import com.milefen.gaming.toolbox.ApiRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Claim body that adds task id and stage to the base request. redEnvelopeId has no setter, so it
 * stays 0.
 */
public class AchievementRequest extends ApiRequest {
  @Expose @SerializedName("ti") private int taskId;
  @Expose @SerializedName("stage") private int stage;

  @Expose @SerializedName("re_id") private int redEnvelopeId;

  public AchievementRequest(Context context) {
    super(context);
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }

  public void setStage(int stage) {
    this.stage = stage;
  }
}
