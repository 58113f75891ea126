/*
 * Generic envelope that Gson fills from a server reply. The code, status and msg fields describe
 * the outcome, and the payload arrives as a ResponseData object in data, a list in dataList, or a
 * single number in intData.
 */
package com.milefen.gaming.toolbox;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    // 当前状态代码
    @Expose
    @SerializedName("code")
    private int code;

    // 当前状态
    @Expose
    @SerializedName("status")
    private String status;

    // 当前状态的说明
    @Expose
    @SerializedName("msg")
    private String message;

    @Expose
    @SerializedName("data")
    private ResponseData<T> data;

    @Expose
    @SerializedName("intData")
    private Integer intData;

    @Expose
    @SerializedName("dataList")
    private List<T> dataList;

    /**
     * Builds a reply locally with no payload, so getData and getDataList return null for it.
     */
    public ApiResponse(int code, String status, String message) {
        this.code = code;
        this.status = status;
        this.message = message;
    }

    public ResponseData<T> getData() {
        return data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Returns -1 when intData is absent, so callers cannot tell a missing value apart from a real
     * -1.
     */
    public Integer getIntData() {
        if (intData == null) {
            return -1;
        } else {
            return intData.intValue();
        }
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
