/*
 * Reply type for AchievementApi: Gson fills it from a 200 reply, and the constructor builds the
 * -100 failure replies.
 */
package com.milefen.gaming.toolbox.achievement;

import com.milefen.gaming.toolbox.ApiResponse;

public class AchievementResponse extends ApiResponse {
  public AchievementResponse(int code, String status, String message) {
    super(code, status, message);
  }
}
