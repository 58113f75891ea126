package com.milefen.gaming.toolbox.achievement;

import android.content.Context;

import com.milefen.gaming.toolbox.ApiRequest;

import r3.a_2;
import r3.c_2;

/**
 * Claim body that adds task id and stage to the base request. redEnvelopeId2 has no setter, so it
 * stays 0.
 */
public class AchievementRequest extends ApiRequest {
  @a_2 @c_2("ti") private int taskId;
  @a_2 @c_2("stage") private int stage;

  @a_2 @c_2("re_id") private int redEnvelopeId2;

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
