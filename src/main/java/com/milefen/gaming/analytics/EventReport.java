/*
 * Builds an event report whose data list holds exactly one EventItem. The item is created from the
 * given EventType, with a fresh UUID, the current session id and a parameter map of counters read
 * at construction time. Each construction draws the next value from the shared serial in
 * ReportRequest, so the order in which reports are built fixes the event_sn order. setDuration
 * edits the same item that sits in the list, so it must be called before serialization for the
 * value to appear under "lt".
 */
package com.milefen.gaming.analytics;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.analytics.LocalConfigManager;
import app.analytics.SessionIdProvider;
import util.ResponseChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventReport extends ReportRequest<EventReport.EventItem> {

    private EventItem eventItem;

    public EventReport(Context context, EventType eventType) {
        super(context);
        this.messageType = ReportType.EVENT.toString();
        this.eventItem = new EventItem(context, eventType);
        List<EventItem> list = new ArrayList<>();
        list.add(eventItem);
        setDataList(list);
    }

    public void setDuration(long duration) {
        eventItem.setDuration(duration);
    }

    /**
     * 事件上报类型
     */
    public enum EventType {
        /** 激活app */
        Activation("app_activation"),
        /** 启动app */
        Launch("app_launch"),
        /** 前台 */
        Foreground("app_foreground"),
        /** 后台 */
        Background("app_background"),
        /** app进程终止 */
        Terminate("app_terminate"),
        /** app 失去 active */
        ResignActive("app_resign_active"),
        /** app 被唤起 */
        BecomeActive("app_become_active"),
        /** 用户心跳超时 */
        HeartbeatFail("app_heartbeat_fail"),
        /** 用户心跳首次触发 */
        HeartbeatFirst("app_heartbeat_first"),
        /** 新场景 */
        ScenePresent("app_scene_present");

        private String value;

        EventType(String value) {
            this.value = value;
        }

        /**
         * Returns the wire string, e.g. Launch gives "app_launch", which the item stores under
         * "et".
         */
        @Override
        public String toString() {
            return value;
        }
    }

    static class EventItem {
        @Expose
        @SerializedName("et")
        private String eventType;
        @Expose
        @SerializedName("ts")
        private long timestamp;
        @Expose
        @SerializedName("eid")
        private String eventId;
        @Expose
        @SerializedName("sid")
        private String sessionId;
        @Expose
        @SerializedName("ev")
        private Map eventParams;
        /**
         * Stays 0 unless setDuration is called; as a primitive it is always serialized, even when
         * 0.
         */
        @Expose
        @SerializedName("lt")
        private long duration;

        EventItem(Context context, EventType eventType) {
            this.eventType = eventType.toString();
            timestamp = System.currentTimeMillis();
            this.eventId = UUID.randomUUID().toString();
            this.sessionId = SessionIdProvider.getInstance().getSessionId(context);
            this.eventParams = buildParams(null);
        }

        /**
         * Copies pureParams instead of wrapping it, so the caller's map is not modified, and
         * starts from an empty map on null. It then overwrites any caller-supplied duration,
         * launch_times or event_sn keys. w_id is added only when a third-party auth value is
         * stored.
         */
        private Map<String, Object> buildParams(Map pureParams) {
            Map<String, Object> result;
            if(pureParams == null) {
                result = new HashMap<>();
            } else {
                result = new HashMap<>(pureParams);
            }
            result.put("duration", ResponseChecker.getDuration());
            result.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
            // Increments the process-wide counter in ReportRequest, so every EventItem built
            // consumes one serial number whether or not its report is serialized.
            result.put("event_sn", nextEventSn());
            if(LocalConfigManager.getInstance().getThirdAuth() != null) {
                result.put("w_id", LocalConfigManager.getInstance().getThirdAuth());
            }
            return result;
        }

        void setDuration(long duration) {
            this.duration = duration;
        }
    }

}
