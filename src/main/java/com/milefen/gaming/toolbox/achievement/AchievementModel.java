/*
 * Achievement entry filled by Gson, with getters only. The JSON names differ from the field names:
 * "key" fills achievementKey, which AchievementTools matches to find a task, and "complete" fills
 * completeCount.
 */
package com.milefen.gaming.toolbox.achievement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AchievementModel {
  /**
   * This id is what AchievementTools passes to claimAchievement as the task id.
   */
  @Expose @SerializedName("id") private int achievementId;
  @Expose @SerializedName("key") private String achievementKey;
  @Expose @SerializedName("multiple") private int multiple;
  @Expose @SerializedName("count") private int count;
  @Expose @SerializedName("amount") private int achievementAmount;
  @Expose @SerializedName("complete") private int completeCount;
  @Expose @SerializedName("name") private String name;
  @Expose @SerializedName("description") private String description;

  public int getAchievementAmount() {
    return achievementAmount;
  }

  public int getAchievementId() {
    return achievementId;
  }

  public String getAchievementKey() {
    return achievementKey;
  }

  public int getCompleteCount() {
    return completeCount;
  }

  public int getCount() {
    return count;
  }

  public String getDescription() {
    return description;
  }

  public int getMultiple() {
    return multiple;
  }

  public String getName() {
    return name;
  }
}
