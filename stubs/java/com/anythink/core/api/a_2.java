package com.anythink.core.api;

/**
 * Stand-in for the ad-mediation SDK's ad info (obfuscated as a_2), which cannot be had here. The
 * eCPM comes from ATSDK.ecpms for the placement (1.0 when not set); the revenue is eCPM / 1000.
 */
public class a_2 {
    private final String placementId;
    private final double ecpm;

    public a_2(String placementId) {
        this.placementId = placementId;
        Double value = ATSDK.ecpms.get(placementId);
        this.ecpm = value == null ? 1.0 : value;
    }

    /** network source id */
    public String e() {
        return "standin-" + placementId;
    }

    /** network source index */
    public int f() {
        return 0;
    }

    /** currency */
    public String g() {
        return "CNY";
    }

    /** eCPM */
    public double h() {
        return ecpm;
    }

    /** eCPM level */
    public int i() {
        return 1;
    }

    /** revenue of this impression */
    public Double j() {
        return ecpm / 1000;
    }

    /** segment id */
    public int k() {
        return 0;
    }
}
