package com.anythink.core.api;

/**
 * Stand-in for the ad-mediation SDK's service object (obfuscated as s_2), which cannot be had
 * here; the bid price cache only hands it out.
 */
public class s_2 {
}
