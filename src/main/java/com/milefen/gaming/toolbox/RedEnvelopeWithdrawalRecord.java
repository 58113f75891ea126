/*
 * Gson model of a withdrawal order holding an order id, amount, creation time, description and an
 * integer status, which getStatus maps to the Status enum.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedEnvelopeWithdrawalRecord {
    @Expose
    @SerializedName("orderId")
    private String orderId;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("createTimeStr")
    private String createTimeStr;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("description")
    private String description;

    public enum Status {
        Accepted,
        Paid,
        Unknown;

        /**
         * 0 maps to Accepted and 1 to Paid; any other code, such as 2 or -1, maps to Unknown. The
         * code is unboxed, so status must be non-null.
         */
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
     * Converts the status on every call, and the raw integer is not exposed through any getter.
     */
    public Status getStatus() {
        return Status.fromInt(status);
    }
}
