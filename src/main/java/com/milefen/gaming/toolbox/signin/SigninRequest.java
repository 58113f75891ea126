package com.milefen.gaming.toolbox.signin;

import android.content.Context;

import com.milefen.gaming.toolbox.ApiRequest;

import r3.a_2;
import r3.c_2;

public class SigninRequest extends ApiRequest {

    @a_2
    @c_2("day")
    private int day;

    @a_2
    @c_2("stage")
    private int stage;

    @a_2
    @c_2("ti")
    private int times;

    public SigninRequest(Context context) {
        super(context);
    }


}
