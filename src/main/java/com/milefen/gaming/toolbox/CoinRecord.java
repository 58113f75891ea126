/*
 * Gson model of a coin record holding a creation-time string, a description, an amount, a record
 * id and a user id, each read through a getter.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinRecord {
    @Expose
    @SerializedName("createTimeStr")
    private String createTimeStr;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("id")
    private Integer recordId;
    @Expose
    @SerializedName("userId")
    private Integer userId;

    /**
     * Unboxes amount, so the record must carry an amount; the id getters return the boxed value,
     * which stays null if the JSON lacked it.
     */
    public int getAmount() {
        return amount.intValue();
    }

    public String getDate() {
        return createTimeStr;
    }

    public String getDesc() {
        return description;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public Integer getUserId() {
        return userId;
    }
}
