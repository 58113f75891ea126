/*
 * Holds the data block of a heartbeat reply, which Gson fills through the @SerializedName keys.
 * The block carries the heartbeat interval, the debug flag, install and server times, ad network
 * configs, and loosely typed maps for ad units, cloud config, endpoints, A/B test and version
 * update. The getters return the stored array and maps themselves, so callers share them with this
 * object. toJson writes the object back out under the same keys.
 */
package com.milefen.gaming.analytics;

import com.google.gson.Gson;

import ads.AdNetworkConfig;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Map;

public class HeartbeatResponseData {
	@SerializedName("interval")
	int interval;

	@SerializedName("debug")
	boolean debug;

	@SerializedName("atime")
	long installTime;

	@SerializedName("ad_networks")
	AdNetworkConfig[] adNetworks;

	/**
	 * Gson fills the Object values of these maps with its generic types, so JSON numbers arrive as
	 * Double and nested objects as maps.
	 */
	@SerializedName("ad_units")
	Map<String, Object> adUnits;

	@SerializedName("cloud_config")
	Map<String, Object> cloudConfig;

	@SerializedName("endpoints")
	Map<String, String> endpoints;

	@SerializedName("stime")
	long serverTime;

	@SerializedName("ab_test")
	Map<String, Object> abTest;

	@SerializedName("version_update")
	Map<String, Object> versionUpdate;

	public Map<String, Object> getAbTest() {
		return abTest;
	}

	public AdNetworkConfig[] getAdNetworks() {
		return adNetworks;
	}

	public Map<String, Object> getAdUnits() {
		return adUnits;
	}

	public Map<String, Object> getCloudConfig() {
		return cloudConfig;
	}

	public Map<String, String> getEndpoints() {
		return endpoints;
	}

	public int getInterval() {
		return interval;
	}

	public long getInstallTime() {
		return installTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	public Map<String, Object> getVersionUpdate() {
		return versionUpdate;
	}

	public boolean isDebugMode() {
		return debug;
	}

	/**
	 * Default Gson writes every non-transient field under its annotated name, so the output uses
	 * "atime" and "stime" rather than the field names.
	 */
	public String toJson() {
		return (new Gson()).toJson(this);
	}

	@Override
	public String toString() {
		return "HeartbeatResponseData{" +
				"\n\t\theartbeatInterval=" + interval +
				"\n\t\t, isDebugMode=" + debug +
				"\n\t\t, installTime=" + installTime +
				"\n\t\t, adNetworkConfigs=" + Arrays.toString(adNetworks) +
				"\n\t\t, adUnits=" + adUnits +
				"\n\t\t, cloudConfig=" + cloudConfig+
				"\n\t\t, endpoints" + endpoints +
				"\n\t\t, abTest" + abTest +
				"\n\t\t, versionUpdate" + versionUpdate +
				"}";
	}
}
