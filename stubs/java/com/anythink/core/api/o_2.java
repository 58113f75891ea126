package com.anythink.core.api;

/**
 * Stand-in for the ad-mediation SDK's ad error (obfuscated as o_2), which cannot be had here:
 * a() is the code, b() the message.
 */
public class o_2 {
    private final String code;
    private final String message;

    public o_2(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String a() {
        return code;
    }

    public String b() {
        return message;
    }

    @Override
    public String toString() {
        return "code[ " + code + " ],desc[ " + message + " ]";
    }
}
