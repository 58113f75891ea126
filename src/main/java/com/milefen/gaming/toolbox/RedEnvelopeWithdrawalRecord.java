package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

public class RedEnvelopeWithdrawalRecord {
    @a_2
    @c_2("orderId")
    private String orderId;
    @a_2
    @c_2("amount")
    private Integer amount;
    @a_2
    @c_2("createTimeStr")
    private String createTimeStr;
    @a_2
    @c_2("status")
    private Integer status;
    @a_2
    @c_2("description")
    private String description;

    /**
     * Maps the raw status code to a value. 0 is Accepted, 1 is Paid, and any other number is
     * Unknown.
     */
    public enum Status {
        Accepted,
        Paid,
        Unknown;

        public static Status fromInt(Integer status) {
            switch (status.intValue()) {
                case 0:
                    return Accepted;
                case 1:
                    return Paid;
                default:
                    return Unknown;
            }
        }
    }

    public Integer getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTimeStr;
    }

    public String getDescribe() {
        return description;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Converts the stored Integer on every call; the enum value is not cached.
     */
    public Status getStatus() {
        return Status.fromInt(status);
    }
}
