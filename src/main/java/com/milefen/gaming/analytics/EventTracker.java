/*
 * Builds one analytics event report. The string-name constructor does the work, and the two enum
 * constructors pass the enum's wire name to it. It fills one EventPayload with a timestamp, a
 * random event id, the session id and the common fields, then hands a one-element list to the
 * inherited request as its data. The tracker keeps a reference to that same payload, so
 * addEventData and setPlace calls made after construction change the object the list already
 * holds.
 */
package com.milefen.gaming.analytics;

import android.content.Context;

import app.analytics.SessionIdProvider;
import util.ResponseChecker;
import app.analytics.LocalConfigManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventTracker extends ReportRequest {
	/**
	 * Each constant carries the wire name sent as the event type, and toString returns that name
	 * rather than the constant name, so passing the enum where a string is built gives, for
	 * example, "yl_level_start" for LevelStart.
	 */
	public enum EventName {
		BonusShown("yl_re_bonus_shown"),
		GiveUpBonus("yl_user_give_up_bonus"),
		EnterLoading("yl_enter_loading"),
		EnterGame("yl_enter_game"),
		FirstBonusShown("yl_first_red_shown"),
		FirstBonusOpen("yl_first_red_open"),

		LevelStart("yl_level_start"),
		LevelComplete("yl_level_complete"),
		LevelFail("yl_level_fail"),

		AdInterstitialImp("yl_ads_interstitial_imp"),
		AdInterstitialImageImp("yl_ads_interstitial_image_imp"),
		AdRewardImp("yl_ads_rewarded_imp"),
		AdRewardAchieve("yl_ads_rewarded_reward"),

		MissionComplete("yl_mission_complete"),
		AchievementAccept("yl_achievement_accept"),

		SigninComplete("yl_sign_in"),

		WechatLogin("yl_wechat_login"),
		ShareToWechat("yl_share_to_wechat"),

		ReceiveRankingReward("yl_receive_ranking_reward"),
		WithDrawalRecord("yl_withdrawal_record"),

		UserRegister("yl_user_register"),


		StartPay("yl_user_pay_start"),
		CompletePay("yl_user_pay_complete"),
		SendIapReward("yl_user_pay_send_reward"),
		showProductView("yl_user_pay_show_product"),

		UserLevel("yl_user_level"),

		AdRewardClicked("yl_ads_rewarded_clicked"),
		AdInterstitialClicked("yl_ads_interstitial_clicked"),
		AdInterstitialImageClicked("yl_ads_interstitial_image_clicked"),

		AdSplashShown("yl_ads_splash_imp"),
		AdSplashClick("yl_ads_splash_clicked"),

		UserGuideStep("yl_user_guide_step"),

		VersionUpdate("yl_version_update"),

		UserWithdraw("yl_user_withdraw"),

		ThirdAuth("yl_third_party_auth"),

		ShowCheckdialog("yl_show_check_dialog"),
		;

		private String eventName;

		private EventName(String eventName) {
			this.eventName = eventName;
		}

		public String toString() {
			return eventName;
		}
	}

	static class EventPayload {
		@Expose
		@SerializedName("place")
		private String place;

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
		private Map eventData;

		EventPayload(Context context, String eventType) {
			this.eventType = eventType;
			// The timestamp records the moment the tracker is constructed, not when the report is
			// sent.
			this.timestamp = System.currentTimeMillis();
			// A random UUID gives every event its own eid, even when the same event name fires
			// twice in a row.
			this.eventId = UUID.randomUUID().toString();
			this.sessionId = SessionIdProvider.getInstance().getSessionId(context);

			// Passing null takes the branch that starts a new map with event_sn, so every payload
			// begins with event_sn, duration and launch_times, plus w_id when present.
			this.eventData = buildEventData(null);
		}

		/**
		 * A non-null map would be copied without adding event_sn. In both branches the common
		 * fields are written after the copy, so they replace input keys of the same name.
		 */
		private Map<String, Object> buildEventData(Map eventData) {
			Map<String, Object> eventDataMap;
			if (eventData == null) {
				eventDataMap = new HashMap<String, Object>();
				eventDataMap.put("event_sn", nextEventSn());
			} else {
				eventDataMap = new HashMap<String, Object>(eventData);
			}
			eventDataMap.put("duration", ResponseChecker.getDuration());
			eventDataMap.put("launch_times", LocalConfigManager.getInstance().getLaunchTimes());
			// w_id is added only when third-party auth is not null, so the key is absent rather
			// than null for users without it.
			if (null != LocalConfigManager.getInstance().getThirdAuth()){
				eventDataMap.put("w_id",LocalConfigManager.getInstance().getThirdAuth());
			}
			return eventDataMap;
		}

		public void setPlace(String place) {
			this.place = place;
		}

		/**
		 * putAll runs after the common fields were set, so caller keys such as "duration"
		 * overwrite the values buildEventData wrote.
		 */
		public void putEventData(Map eventData) {
			this.eventData.putAll(eventData);
		}

	}

	private EventPayload payload;

	public EventTracker(Context context, EventName eventName) {
		this(context, eventName.toString(), null);
	}

	public EventTracker(Context context, EventName eventName, String place) {
		this(context, eventName.toString(), place);
	}

	public EventTracker(Context context, String eventName, String place) {
		super(context);
		// Marks the inherited request as an event report; its message type is the lowercase wire
		// name "event".
		this.messageType = ReportType.EVENT.toString();
		payload = new EventPayload(context, eventName);
		payload.setPlace(place);
		// The payload goes into a new single-element list, and the field keeps pointing at it so
		// later edits reach the listed object.
		List<EventPayload> dataList = new ArrayList<EventPayload>();
		dataList.add(payload);
		this.setDataList(dataList);
	}

	public void addEventData(Map eventData) {
		payload.putEventData(eventData);
	}

	public void setPlace(String place) {
		payload.setPlace(place);
	}
}
