/*
 * Two run modes with no behaviour of their own; callers branch on the constant.
 */
package com.milefen.gaming;

/**
 * How the analytics SDKs run: quiet and encrypted in production, logging and plain in debug.
 */
public enum RunMode {
    Production,
    Debug
}
