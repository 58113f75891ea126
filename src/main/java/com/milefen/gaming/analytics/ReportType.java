/*
 * Lists the two report kinds, each with the lowercase wire name used as a request's message type.
 */
package com.milefen.gaming.analytics;

public enum ReportType {
	HEARTBEAT("heartbeat"),
	EVENT("event");

	private String value;

	private ReportType(String value) {
		this.value = value;
	}

	/**
	 * Lowercases the input before comparing, so "EVENT" matches EVENT; null returns false.
	 */
	public boolean matches(String value) {
		if (value == null) return false;

		return value.toLowerCase().equals(this.value);
	}

	public String toString() {
		return value;
	}
}
