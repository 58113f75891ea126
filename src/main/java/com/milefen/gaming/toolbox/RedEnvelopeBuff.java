/*
 * Gson model pairing a ranking with an int buff value and a key string, all read-only after
 * parsing; missing ints read as 0.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeBuff {
    @Expose
    @SerializedName("ranking")
    private int ranking;
    @Expose
    @SerializedName("buff")
    private int buff;
    @Expose
    @SerializedName("key")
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
