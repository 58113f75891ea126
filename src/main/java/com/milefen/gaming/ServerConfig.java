/*
 * Holds the server settings as static fields. The two URLs are final and chosen from buildEnv when
 * the class initializes, so assigning buildEnv afterwards leaves them unchanged; buildEnv must
 * stay declared above them for their initializers to read it.
 */
package com.milefen.gaming;

/**
 * The SDK's server. The API clients pick their URLs once from {@link #buildEnv}; the hosts of the
 * other environments are placeholders.
 */
public class ServerConfig {
    public enum BuildEnv { Dev, Production }

    public static BuildEnv buildEnv = BuildEnv.Dev;

    /** Base of the heartbeat endpoint. */
    public static final String baseUrl = buildEnv == BuildEnv.Dev ? "http://203.0.113.10:8076" : "https://hb.sdk.example";

    /** Base of the event report endpoint. */
    public static final String eventUrl = buildEnv == BuildEnv.Dev ? "http://203.0.113.10:8078" : "https://ev.sdk.example";

    /** Key material for request tokens; it is not part of the source tree. */
    public static byte[] signatureBytes = new byte[0];

    /** Key material for gift signatures; it is not part of the source tree. */
    public static byte[] appKeyBytes = new byte[0];
}
