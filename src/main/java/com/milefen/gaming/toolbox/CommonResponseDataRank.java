/*
 * Gson model of a ranking row holding a nickname and head image, the separate weNickname and
 * weHeadimgurl, plus score, ranking and user id. The int fields come back as 0 when absent and the
 * strings as null.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponseDataRank {
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("headImg")
    private String headImg;
    @Expose
    @SerializedName("score")
    private int score;
    @Expose
    @SerializedName("ranking")
    private int ranking;
    @Expose
    @SerializedName("userId")
    private int userId;
    @Expose
    @SerializedName("weHeadimgurl")
    private String weHeadimgurl;
    @Expose
    @SerializedName("weNickname")
    private String weNickname;

    public String getHeadImg() {
        return headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public int getUserId() {
        return userId;
    }

    public String getWeHeadimgurl() {
        return weHeadimgurl;
    }

    public String getWeNickname() {
        return weNickname;
    }

    /**
     * This is the only setter, letting callers replace the nickname after parsing; weNickname is a
     * separate field and stays unchanged.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
