/*
 * Checked exception whose message reads "status(code): message", taken from a failed
 * SigninResponse.
 */
package com.milefen.gaming.toolbox.signin;

public class SigninException extends Exception {

    public SigninException(SigninResponse response) {
        super(String.format("%s(%s): %s", response.getStatus(), response.getCode(), response.getMessage()));
    }
}
