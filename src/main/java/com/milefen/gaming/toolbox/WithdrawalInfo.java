/*
 * One withdrawal option from ResponseData's amountList, pairing an amount with a coin value and a
 * status. All three are Integers and can be null.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithdrawalInfo {

    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("coin")
    private Integer coin;

    @Expose
    @SerializedName("status")
    private Integer status;

    public Integer getAmount() {
        return amount;
    }

    public Integer getCoin() {
        return coin;
    }

    public Integer getStatus() {
        return status;
    }
}
