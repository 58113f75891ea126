/*
 * Parses a heartbeat reply with Gson into status, code, message and a nested
 * HeartbeatResponseData, and renders it as multi-line text for logs.
 */
package com.milefen.gaming.analytics;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class HeartbeatResponse {
	public static HeartbeatResponse fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, HeartbeatResponse.class);
	}

	@SerializedName("status")
	private String status;

	@SerializedName("code")
	private int code;

	@SerializedName("msg")
	private String msg;

	@SerializedName("data")
	private HeartbeatResponseData data;

	public HeartbeatResponseData getData() {
		return data;
	}

	public int getStatusCode() {
		return code;
	}

	/**
	 * Reads the debug flag from data, so the reply must have contained a data block.
	 */
	public boolean isDebugMode() {
		return data.isDebugMode();
	}

	/**
	 * When data is null it prints data=null instead of reading data's fields; otherwise it reads
	 * the package-private fields of data directly.
	 */
	public String toString() {
		return "HeartbeatResponse{\n  status=" + status + "\n  statusCode=" + code + "\n  message=" + msg +
				(data == null ? "\n  data=null\n}" : "\n  data { \n    isDebugMode=" + data.debug + "\n    heartbeatInterval=" + data.interval + "\n    installTime=" + data.installTime +
				"\n  }\n  ad_networks {\n    " + Arrays.toString(data.adNetworks) + "\n  }\n  ad_units {\n    " + data.adUnits + "\n  }\n  cloud_config "+data.cloudConfig+
				"\n  version_update "+data.versionUpdate+"\n}");
	}
}
