/*
 * Exception whose message reads status(code): message, for example "failure(-100): Response not
 * success...".
 */
package com.milefen.gaming.toolbox.achievement;

public class AchievementException extends Exception {
  public AchievementException(AchievementResponse response) {
    super(String.format("%s(%s): %s",
        response.getStatus(), response.getCode(), response.getMessage()));
  }
}
