/*
 * Holds the code and message of an ad failure, which the listeners' failure callbacks receive.
 */
package com.milefen.adsdk;

public class GalnovioAdError {
    private String code;
    private String errMsg;

    public GalnovioAdError(String code,String errMsg){
        this.code = code;
        this.errMsg = errMsg;
    }

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        // Prints as AdError{mCode=..., mErrMsg='...'}, with only the message in quotes.
        return "AdError{" +
                "mCode=" + code +
                ", mErrMsg='" + errMsg + '\'' +
                '}';
    }
}
