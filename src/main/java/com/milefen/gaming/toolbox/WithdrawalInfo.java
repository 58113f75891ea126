package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

/**
 * All three values are boxed and stay null when absent; no getter substitutes a default.
 */
public class WithdrawalInfo {

    @a_2
    @c_2("amount")
    private Integer amount;
    @a_2
    @c_2("coin")
    private Integer coin;

    @a_2
    @c_2("status")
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
