package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

/**
 * Any field may be absent: userId then stays null and sex stays 0, the int default.
 */
public class UserInfo {

    @a_2
    @c_2("nickname")
    private String nickName;

    @a_2
    @c_2("userId")
    private Long userId;

    @a_2
    @c_2("sex")
    private int sex;

    @a_2
    @c_2("headimgurl")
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
