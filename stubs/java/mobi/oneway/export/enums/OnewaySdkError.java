package mobi.oneway.export.enums;

/**
 * Stand-in for the Oneway SDK's error kinds, which cannot be had here.
 */
public enum OnewaySdkError {
    LOAD_ERROR,
    VIDEO_PLAYER_ERROR
}
