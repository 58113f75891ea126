/*
 * Sign-in reply type; its constructor lets SigninApi build a failure response locally for non-200
 * replies.
 */
package com.milefen.gaming.toolbox.signin;

import com.milefen.gaming.toolbox.ApiResponse;

public class SigninResponse extends ApiResponse {

    public SigninResponse(int code, String responseStatus, String responseMessage) {
        super(code, responseStatus, responseMessage);
    }
}
