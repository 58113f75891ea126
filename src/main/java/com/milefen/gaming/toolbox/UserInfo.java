/*
 * User profile returned under wxUserInfo, with nickname, user id, sex and avatar URL. sex is an
 * int and reads 0 when absent, while the other getters can return null.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @Expose
    @SerializedName("nickname")
    private String nickName;

    @Expose
    @SerializedName("userId")
    private Long userId;

    @Expose
    @SerializedName("sex")
    private int sex;

    @Expose
    @SerializedName("headimgurl")
    private String headUrl;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public Long getUserId() {
        return userId;
    }
}
