/*
 * createAdapter builds an adapter by class name, init receives the app id and channel, and every
 * event hook writes one debug line carrying the adapter's name. An adapter that overrides nothing
 * therefore forwards nothing, and all instances share one logger, so their output appears only
 * while Logger logging is switched on.
 */
package com.milefen.gaming.events.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.Map;

/**
 * Base of the event adapters that {@link EventAdapterGroup} fans SDK events out to. Init and each
 * event method only log, and a subclass overrides the ones it forwards.
 */
public class EventAdapter {

	/**
	 * Static and shared, so every adapter logs under the same tag; the name in each message tells
	 * the adapters apart.
	 */
	private static Logger logger = new Logger("GalnovioSDK");

	/** Unique within a group; the class's simple name. */
	public String name = getClass().getSimpleName();

	/**
	 * Creates the adapter by its class name through the no-argument constructor. A missing
	 * class, or one that is not an adapter, gives null.
	 */
	public static EventAdapter createAdapter(String className) {
		try {
			// Needs an accessible no-argument constructor; a missing class, an absent or
			// inaccessible constructor, an exception from the constructor or a failed cast all
			// reach the catch and give null, so callers must check for null.
			return (EventAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.errorLog("createAdapter: " + className, e);
			return null;
		}
	}

	public void init(Context context, String appId, String channel) {
		// Info level, unlike the event hooks, which log at debug.
		logger.infoLog(name + " init");
	}

	public void onEvent(String eventName, Map<String, Object> params) {
		logger.debugLog(name + " onEvent: " + eventName);
	}

	public void onInterstitialAdClicked(String adName) {
		logger.debugLog(name + " onInterstitialAdClicked: " + adName);
	}

	public void onInterstitialAdImpression(String adName) {
		logger.debugLog(name + " onInterstitialAdImpression: " + adName);
	}

	public void onInterstitialImageAdClicked(String adName) {
		logger.debugLog(name + " onInterstitialImageAdClicked: " + adName);
	}

	public void onInterstitialImageAdImpression(String adName) {
		logger.debugLog(name + " onInterstitialImageAdImpression: " + adName);
	}

	public void onLevelFailed(String levelId) {
		logger.debugLog(name + " onLevelFailed: " + levelId);
	}

	public void onLevelPassed(String levelId) {
		logger.debugLog(name + " onLevelPassed: " + levelId);
	}

	public void onLevelStart(String levelId) {
		logger.debugLog(name + " onLevelStart: " + levelId);
	}

	public void onRewardedAdClicked(String placementId) {
		logger.debugLog(name + " onRewardedAdClicked: " + placementId);
	}

	public void onRewardedAdImpression(String placementId) {
		logger.debugLog(name + " onRewardedAdImpression: " + placementId);
	}

	public void onRewardedAdReward(String placementId) {
		logger.debugLog(name + " onRewardedAdReward: " + placementId);
	}

	public void onSplashAdClicked() {
		logger.debugLog(name + " onSplashAdClicked");
	}

	public void onSplashAdImpression() {
		logger.debugLog(name + " onSplashAdImpression");
	}

	public void onUpdateUserLevel(int level) {
		logger.debugLog(name + " onUpdateUserLevel: " + level);
	}

	public void onResume() {
		logger.debugLog(name + " onresume");
	}
}
