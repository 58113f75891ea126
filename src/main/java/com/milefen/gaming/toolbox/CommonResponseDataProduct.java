/*
 * Gson model of a product entry with an id, name, amount, detail and item string, each exposed
 * through a getter. The boxed Integer fields stay null when the JSON lacks them.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponseDataProduct {
    @Expose
    @SerializedName("id")
    private Integer productId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("detail")
    private String detail;
    @Expose
    @SerializedName("item")
    private String item;

    public Integer getAmount() {
        return amount;
    }

    public String getDetail() {
        return detail;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public Integer getProductId() {
        return productId;
    }
}
