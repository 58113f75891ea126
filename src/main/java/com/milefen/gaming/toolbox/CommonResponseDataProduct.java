package com.milefen.gaming.toolbox;

import r3.a_2;
import r3.c_2;

/**
 * A product entry. Every getter returns its boxed or String field as-is, so callers must handle
 * null.
 */
public class CommonResponseDataProduct {
    @a_2
    @c_2("id")
    private Integer productId;
    @a_2
    @c_2("name")
    private String name;
    @a_2
    @c_2("amount")
    private Integer amount;
    @a_2
    @c_2("detail")
    private String detail;
    @a_2
    @c_2("item")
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
