/*
 * Builds a heartbeat report: the inherited request with message type "heartbeat" and no data list.
 */
package com.milefen.gaming.analytics;

import android.content.Context;

public class HeartbeatTracker extends ReportRequest {
	public HeartbeatTracker(Context context) {
		super(context);
		this.messageType = ReportType.HEARTBEAT.toString();
		dataList = null;
	}
}
