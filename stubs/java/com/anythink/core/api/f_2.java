package com.anythink.core.api;

/**
 * Stand-in for the ad-mediation SDK's custom-adapter load listener (obfuscated as f_2), which
 * cannot be had here: a() reports loaded, b(code, message) reports a failed load.
 */
public interface f_2 {
    void a();

    void b(String code, String message);
}
