package com.qq.gdt.action;

/**
 * Stand-in for the GDT user-action SDK's action helpers, which cannot be had here. A level update
 * is recorded in {@link GDTAction#calls}.
 */
public class ActionUtils {
    public static void onUpdateLevel(int level) {
        GDTAction.calls.add("UPDATE_LEVEL:" + level);
    }
}
