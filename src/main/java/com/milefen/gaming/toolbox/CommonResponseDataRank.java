package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

/**
 * A leaderboard row. nickname/headImg and weNickname/weHeadimgurl are separate field pairs, and
 * each getter returns only its own field.
 */
public class CommonResponseDataRank {
    @a_2
    @c_2("nickname")
    private String nickname;
    @a_2
    @c_2("headImg")
    private String headImg;
    @a_2
    @c_2("score")
    private int score;
    @a_2
    @c_2("ranking")
    private int ranking;
    @a_2
    @c_2("userId")
    private int userId;
    @a_2
    @c_2("weHeadimgurl")
    private String weHeadimgurl;
    @a_2
    @c_2("weNickname")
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
     * This is the only mutator, so every other field stays fixed after creation.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
