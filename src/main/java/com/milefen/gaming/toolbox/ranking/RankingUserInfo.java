/*
 * Holds one leaderboard row copied from CommonResponseDataRank for display, with Gson annotations
 * naming each JSON field. getHeadImg and getNickname prefer weHeadimgurl and weNickname when
 * PlacementKeys.isNotEmpty accepts them, and they write that choice back into the plain field.
 */
package com.milefen.gaming.toolbox.ranking;

import com.milefen.gaming.toolbox.CommonResponseDataRank;

import util.PlacementKeys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户卡片数据
 */
public class RankingUserInfo {
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("headImg")
    private String headImg; //用户头像。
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
    private String weHeadimgurl; // 微信头像原链接
    @Expose
    @SerializedName("weNickname")
    private String weNickname; // 微信昵称

    public RankingUserInfo(CommonResponseDataRank row) {
        nickname = row.getNickname();
        headImg = row.getHeadImg();
        score = row.getScore();
        ranking = row.getRanking();
        userId = row.getUserId();
        weHeadimgurl = row.getWeHeadimgurl();
        weNickname = row.getWeNickname();
    }

    public String getHeadImg() {
        // Because the chosen URL is written back, headImg keeps the weHeadimgurl value for later
        // reads.
        if (PlacementKeys.isNotEmpty(weHeadimgurl)) {
            headImg = weHeadimgurl;
        }
        return headImg;
    }

    public String getNickname() {
        // While weNickname is non-empty, each read overwrites nickname, so a value from
        // setNickname is not returned.
        if (PlacementKeys.isNotEmpty(weNickname)) {
            nickname = weNickname;
        }
        return nickname;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    /**
     * 返回用户id
     *
     * @return 返回用户id
     */
    public int getUserId() {
        return userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
