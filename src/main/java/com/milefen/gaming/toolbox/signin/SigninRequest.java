/*
 * Request object for the sign-in call, adding Gson-exposed day, stage and "ti" fields to the
 * ApiRequest base; SigninApi sets its session key and sends it.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;

import com.milefen.gaming.toolbox.ApiRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SigninRequest extends ApiRequest {

    @Expose
    @SerializedName("day")
    private int day;

    @Expose
    @SerializedName("stage")
    private int stage;

    @Expose
    @SerializedName("ti")
    private int times;

    public SigninRequest(Context context) {
        super(context);
    }


}
