package com.milefen.gaming.toolbox;

import java.util.List;

import r3.a_2;
import r3.c_2;

/**
 * Server reply wrapper. The payload may arrive in data, intData or dataList, and any of them can
 * be absent.
 */
public class ApiResponse<T> {

    // 当前状态代码
    @a_2
    @c_2("code")
    private int code;

    // 当前状态
    @a_2
    @c_2("status")
    private String status;

    // 当前状态的说明
    @a_2
    @c_2("msg")
    private String message;

    @a_2
    @c_2("data")
    private ResponseData<T> data;

    @a_2
    @c_2("intData")
    private Integer intData;

    @a_2
    @c_2("dataList")
    private List<T> dataList;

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
     * An absent intData reads as -1, which cannot be told apart from a real -1.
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
