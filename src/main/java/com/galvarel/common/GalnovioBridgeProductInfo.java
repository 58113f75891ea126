/*
 * Gson view of a product handed back by getProducts: the constructor copies five fields from a
 * CommonResponseDataProduct, and the annotations fix their JSON names.
 */
package com.galvarel.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;

/**
 * A product as the game reads it from getProducts: the product's fields under the product's own
 * JSON names.
 */
public class GalnovioBridgeProductInfo {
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

    /**
     * Reads each getter once, so the product must be non-null.
     */
    public GalnovioBridgeProductInfo(CommonResponseDataProduct product) {
        this.productId = product.getProductId();
        this.name = product.getName();
        this.amount = product.getAmount();
        this.detail = product.getDetail();
        this.item = product.getItem();
    }
}
