package com.anythink.core.common.b;

/**
 * Stand-in for the ad-mediation SDK's constants class (obfuscated as f_2), which cannot be had
 * here. h is the name of the preferences file that keeps persisted bids.
 */
public class f_2 {
    public static final String h = "bid_cache";
}
