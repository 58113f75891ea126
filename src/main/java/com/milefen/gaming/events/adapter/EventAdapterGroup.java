/*
 * Fans analytics callbacks out to a list of EventAdapter instances, filled once in the constructor
 * from the adapter parameter map. Only the "dmp" key is recognised, and its value is handed to
 * that adapter's init along with the channel. Each notify method then calls the matching callback
 * on every registered adapter, in the order they were added. With a null map or no "dmp" key the
 * list stays empty, and every notify call does nothing.
 */
package com.milefen.gaming.events.adapter;

import android.content.Context;

import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventAdapterGroup {

	private static Logger logger = new Logger("GalnovioSDK");

	/**
	 * Resolved through EventAdapter.createAdapter; a null result is skipped both by addAdapter and
	 * by the init guard below.
	 */
	private static String adapterClassName = "com.milefen.gaming.events.adapter.dmp.EventAdapterDmp";

	List<EventAdapter> adapters = new ArrayList<EventAdapter>();

	public EventAdapterGroup(Context context, String channel, Map<String, String> adapterParams) {
		if (adapterParams != null) {
			if (adapterParams.containsKey("dmp")) {
				EventAdapter adapterDmp = EventAdapter.createAdapter(adapterClassName);
				addAdapter(adapterDmp);
				if (adapterDmp != null) {
					// init runs after the adapter is listed. An exception from init propagates out
					// of this constructor, such as the IllegalAccessError EventAdapterDmp throws
					// for a value without '#'.
					adapterDmp.init(context, adapterParams.get("dmp"), channel);
				}
			}
		}
		logger.infoLog("adapterParmas: " + (adapterParams == null ? "null" : adapterParams.toString()));
	}

	/**
	 * Ignores null and keeps the first adapter with a given name, so of two adapters with equal
	 * name fields only the earlier stays. The check is a linear scan of the current list.
	 */
	private void addAdapter(EventAdapter adapter) {
		if (adapter != null) {
			boolean bExisted = false;
			for (EventAdapter a : adapters) {
				if (a.name.equals(adapter.name)) {
					bExisted = true;
					break;
				}
			}
			if (!bExisted) {
				adapters.add(adapter);
			}
		}
	}

	public void notifySplashAdClicked() {
		for (EventAdapter a : adapters) {
			a.onSplashAdClicked();
		}
	}

	public void notifyUpdateUserLevel(int level) {
		for (EventAdapter a : adapters) {
			a.onUpdateUserLevel(level);
		}
	}

	public void notifyInterstitialAdClicked(String adName) {
		for (EventAdapter a : adapters) {
			a.onInterstitialAdClicked(adName);
		}

	}

	/**
	 * Hands the same map instance to every adapter in turn, so changes one adapter makes to it are
	 * seen by the adapters after it.
	 */
	public void notifyEvent(String eventName, Map<String, Object> map) {
		for (EventAdapter a : adapters) {
			a.onEvent(eventName, map);
		}
	}

	public void notifySplashAdImpression() {
		for (EventAdapter a : adapters) {
			a.onSplashAdImpression();
		}
	}

	public void notifyInterstitialAdImpression(String adName) {
		for (EventAdapter a : adapters) {
			a.onInterstitialAdImpression(adName);
		}
	}

	public void notifyResume() {
		for (EventAdapter a : adapters) {
			a.onResume();
		}
	}

	public void notifyInterstitialImageAdClicked(String adName) {
		for (EventAdapter a : adapters) {
			a.onInterstitialImageAdClicked(adName);
		}
	}

	public void notifyInterstitialImageAdImpression(String adName) {
		for (EventAdapter a : adapters) {
			a.onInterstitialImageAdImpression(adName);
		}
	}

	public void notifyLevelFailed(String levelId) {
		for (EventAdapter a : adapters) {
			a.onLevelFailed(levelId);
		}
	}

	public void notifyLevelPassed(String levelId) {
		for (EventAdapter a : adapters) {
			a.onLevelPassed(levelId);
		}
	}

	public void notifyLevelStart(String levelId) {
		for (EventAdapter a : adapters) {
			a.onLevelStart(levelId);
		}
	}

	public void notifyRewardedAdClicked(String placementId) {
		for (EventAdapter a : adapters) {
			a.onRewardedAdClicked(placementId);
		}
	}

	public void notifyRewardedAdImpression(String placementId) {
		for (EventAdapter a : adapters) {
			a.onRewardedAdImpression(placementId);
		}
	}

	public void notifyRewardedAdReward(String placementId) {
		for (EventAdapter a : adapters) {
			a.onRewardedAdReward(placementId);
		}
	}

}
