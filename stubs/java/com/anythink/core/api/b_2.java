package com.anythink.core.api;

/**
 * Stand-in for the ad-mediation SDK's ad status (the type the ads' d() returns), which cannot be
 * had here: a() is the info of the ready ad, or null when none is ready.
 */
public class b_2 {
    private final a_2 info;

    public b_2(a_2 info) {
        this.info = info;
    }

    public a_2 a() {
        return info;
    }
}
