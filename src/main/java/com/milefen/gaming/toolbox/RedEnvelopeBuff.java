package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

/**
 * A ranking-to-buff entry. getBuffKey returns the "key" field.
 */
public class RedEnvelopeBuff {
    @a_2
    @c_2("ranking")
    private int ranking;
    @a_2
    @c_2("buff")
    private int buff;
    @a_2
    @c_2("key")
    private String key;

    public int getBuff() {
        return buff;
    }

    public String getBuffKey() {
        return key;
    }

    public int getRanking() {
        return ranking;
    }
}
