package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

/**
 * A single coin ledger entry. All fields are boxed, so any of them can be null.
 */
public class CoinRecord {
    @a_2
    @c_2("createTimeStr")
    private String createTimeStr;
    @a_2
    @c_2("description")
    private String description;
    @a_2
    @c_2("amount")
    private Integer amount;
    @a_2
    @c_2("id")
    private Integer recordId;
    @a_2
    @c_2("userId")
    private Integer userId;

    /**
     * Unboxes amount, unlike the other getters, which return the Integer unchanged.
     */
    public int getAmount() {
        return amount.intValue();
    }

    /**
     * Returns the server's time string exactly as received, with no parsing.
     */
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
