package com.milefen.gaming.toolbox.achievement;

import r3.a_2;
import r3.c_2;

/**
 * One achievement entry from the local config. Claiming uses only the id and key; the other fields
 * are passed through to callers.
 */
public class AchievementModel {
  @a_2 @c_2("id") private int achievementId;
  @a_2 @c_2("key") private String achievementKey;
  @a_2 @c_2("multiple") private int multiple;
  @a_2 @c_2("count") private int count;
  @a_2 @c_2("amount") private int achievementAmount;
  @a_2 @c_2("complete") private int completeCount;
  @a_2 @c_2("name") private String name;
  @a_2 @c_2("description") private String description;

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
