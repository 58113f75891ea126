/*
 * Fixes one wire string per category, and toString returns it, e.g. AdEvent prints "ad_event", so
 * callers can write the constant directly.
 */
package com.milefen.gaming.analytics;

public enum EventCategory {
    /** App操作事件 */
    AppEvent("app_event"),
    /** 广告操作事件 */
    AdEvent("ad_event"),
    /** 错误事件 */
    ErrorEvent("err_event"),
    /** 游戏关卡事件 */
    GameEvent("game_event");

    private String value;

    EventCategory(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
