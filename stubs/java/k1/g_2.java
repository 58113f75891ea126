package k1;

/**
 * Stand-in for the ad-mediation SDK's splash dismiss info (obfuscated as k1.g_2), which cannot be
 * had here; nothing reads it.
 */
public class g_2 {
}
