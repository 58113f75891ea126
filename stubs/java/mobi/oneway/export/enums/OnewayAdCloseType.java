package mobi.oneway.export.enums;

/**
 * Stand-in for the Oneway SDK's close type, which cannot be had here.
 */
public enum OnewayAdCloseType {
    COMPLETED
}
