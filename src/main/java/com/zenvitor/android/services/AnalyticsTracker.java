/*
 * Sends app events and user profile data to Flurry and Localytics through static methods backed by
 * one eagerly created instance. The instance starts Flurry with a key picked by whether the
 * SysModIntent can be handled, and it builds an orientation tracker. startSession opens a Flurry
 * session, records the session with the current orientation and then sends any buffered events.
 * trackProfileAttributes sets Localytics attributes from the local profile and, when a session id
 * exists, asks the server for the profile review list to add starred and country attributes.
 */
package com.zenvitor.android.services;

import android.content.Context;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.zenvitor.android.bean.UserInfoProfileBean;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.OrientationTracker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RequestParamsProvider;
import com.zenvitor.android.help_classes.SessionTracker;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.intents.SysModIntent;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.chat.data.ChatTime;
import com.localytics.android.Localytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {
    /**
     * Built when the class loads, so ProgramHelper.getAppContext() must already return a context
     * before any static method here is called.
     */
    private final static AnalyticsTracker instance = new AnalyticsTracker();
	/**
	 * Drained and cleared by flushPendingEvents under the singleton's lock.
	 */
	private List<RequestParamsProvider> pendingEvents = new ArrayList<>();
	private SessionTracker eventBuffer = new SessionTracker();
	/**
	 * Stays null if OrientationTracker construction throws; every use checks for that.
	 */
	private OrientationTracker toggleController;
	/**
	 * Flurry key depends on whether the system intent can be handled
	 */
	private final String flurryApiKey = hasIntentHandler(ProgramHelper.getAppContext()) ? "YOUR_FLURRY_API_KEY_SYSMOD" : "YOUR_FLURRY_API_KEY";

	/**
	 * flurryApiKey is a field initializer, so it is already set when init runs here.
	 */
	public AnalyticsTracker()
	{
		com.flurry.android.FlurryAgent.setLogEnabled(true);
		com.flurry.android.FlurryAgent.setCaptureUncaughtExceptions(true);
		com.flurry.android.FlurryAgent.init(ProgramHelper.getAppContext(), flurryApiKey);
		//Менеджер ориентации устройтва
		try {
			toggleController = new OrientationTracker(ProgramHelper.getAppContext(), SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch(Exception ex) { AppLogger.logUntaggedError(ex); }
	}

	public static void setupAnalytics(ProfileContainer profiles, Context context) {
        instance.startSession(profiles, context);
	}

	public static void setSessionState(SessionTracker.SessionState state) {
		instance.eventBuffer.setState(state);
	}
	
	/**
	 * Flurry's session is opened before the session is recorded and the buffered events are sent,
	 * so those events are logged after the session has started.
	 */
	private void startSession(ProfileContainer profiles, Context context) {
		com.flurry.android.FlurryAgent.onStartSession(context, flurryApiKey);
		//Регистрируем начало сессии
		eventBuffer.trackSession(profiles, toggleController != null ? toggleController.getOrientation() : null);
		//Отправляем накопленные события
		flushPendingEvents();
	}
	
	/**
	 * Checks whether the system intent can be handled
	 * @return true if the intent can be handled
	 */
	private static boolean hasIntentHandler(Context context) {
		// The result of this check decides which key flurryApiKey gets.
		return IntentHelper.canHandleIntent(context, new SysModIntent(context).getIntent());
	}
	
	public static void endSession()
	{
		com.flurry.android.FlurryAgent.onEndSession();
	}

	/**
	 * Returns before sending anything while the program controller reports blocked for true. The
	 * email is sent only when the email status is 1. A birthday that fails to parse is logged and
	 * leaves Birthday and Age unset. Without a session id, the method stops after the local
	 * attributes and makes no request.
	 */
	public static void trackProfileAttributes(ProfileContext profiles) {
		ProfileDetails profile = profiles.getDetails();
		
		if (ProgramHelper.getProgramController().isBlocked(true)) {
			return;
		}

		Localytics.setCustomerId(profile.getUserId());
		if (profile.getEmailStatus() == 1) {
			Localytics.setCustomerEmail(profile.getEmail());
			Localytics.setProfileAttribute("Email", profile.getEmail());
		}
		Localytics.setCustomerFullName(profile.getFullName());

		Localytics.setProfileAttribute("UserId", profile.getUserId());
		Localytics.setProfileAttribute("Gender", profile.getGender());
		Localytics.setProfileAttribute("VerifyFlag", profile.getVerifyFlag());
		Localytics.setProfileAttribute("RegState", profile.getRegState());
		Localytics.setProfileAttribute("Country", profile.getCountry());
		String birthday = profile.getBirthday();
		if (!TextUtils.isEmpty(birthday)) {
			int age = 0;
			Date date = null;
			try {
				date = ChatTime.parseDateTime(birthday);
				age = DateHelper.yearsBetween(date, Calendar.getInstance().getTime());
				Localytics.setProfileAttribute("Birthday", date);
				Localytics.setProfileAttribute("Age", age);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}

		}
		// One locale per spoken language, in list order.
		String[] langs = new String[profile.getLanguages().size()];
		int i = 0;
		for (MomentFilter item : profile.getLanguages()) {
			langs[i++] = item.getLocale();
		}
		Localytics.setProfileAttribute("Lang Speak", langs);
		Localytics.setProfileAttribute("Lang App", profile.getAppLanguage());
		Localytics.setProfileAttribute("Nationality", profile.getNationality());

		String sessionId = AppUtils.getSessionId(ProgramHelper.getAppContext());
		if (TextUtils.isEmpty(sessionId)) {
			return;
		}

		String signature = DisplayFormatter.buildSignature(profiles, "UserInfoProfileReviewList");

		RequestParams rp = new RequestParams();
		rp.put("BundleID", My.Application.getBundleId());
		if (!(AppUtils.getSessionId(ProgramHelper.getAppContext()) == null || "".equals(AppUtils.getSessionId(ProgramHelper.getAppContext())))) {
			rp.put("session", sessionId);
		}
		HttpClientManager.getInstance().addCommonHeaders(rp);

		// The request carries the signature, the action name, the account name as AuthToken, and
		// the user id twice, as UserId and TravelHostUserId.
		HttpClientManager.url(AppUtils.resolveBaseUrl(profiles))
				.addParam("signature", signature)
				.addParam("action", "UserInfoProfileReviewList")
				.addParam("AuthToken", DisplayFormatter.getAccountName(profiles))
				.addParam("UserId", DisplayFormatter.getUserId(profiles))
				.addParam("TravelHostUserId", DisplayFormatter.getUserId(profiles))
				.execute(new JsonCallback<UserInfoProfileBean>(UserInfoProfileBean.class) {
					@Override
					public void onResult(boolean isFromCache, UserInfoProfileBean $bean, okhttp3.Request request, okhttp3.Response response) {
						// Nothing is changed when the response, bean or list is missing or empty,
						// and only the first profile in the list is used.
						if (response == null || $bean == null || $bean.list == null || $bean.list.isEmpty()) {
							return;
						}
						UserInfoProfileBean.UserInfoProfile profile = $bean.list.get(0);
						Localytics.setProfileAttribute("Starred", profile.is_vip);
						// With no host profiles, Country Host is set to an empty array instead of
						// being left as it was; hosts in two countries give a two-element array.
						// Country Travel follows the same rule.
						if (profile.host_profiles != null && profile.host_profiles.size() > 0) {
							String[] langs = new String[profile.host_profiles.size()];
							int i = 0;
							for (UserInfoProfileBean.HostProfileInfo item1 : profile.host_profiles) {
								langs[i++] = item1.host_country;
							}
							Localytics.setProfileAttribute("Country Host", langs);
						} else {
							Localytics.setProfileAttribute("Country Host", new String[]{});
						}
						if (profile.travel_profiles != null && profile.travel_profiles.size() > 0) {
							String[] langs = new String[profile.travel_profiles.size()];
							int i = 0;
							for (UserInfoProfileBean.TravelProfileInfo item2 : profile.travel_profiles) {
								langs[i++] = item2.going_to_country;
							}
							Localytics.setProfileAttribute("Country Travel", langs);
						} else {
							Localytics.setProfileAttribute("Country Travel", new String[]{});
						}
					}
				});
	}

	/**
	 * Does nothing for a null profile; otherwise sets the Flurry age, gender and user id.
	 */
	public static void trackUserProfile(ProfileDetails profile) {
		if (profile != null) {
			int age = 0;
			if (!TextUtils.isEmpty(profile.getBirthday())) {
				Date date = null;
				try {
					date = ChatTime.parseDateTime(profile.getBirthday());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// If parsing failed, date is still null here. Any exception from the age step is
				// printed and setAge is skipped, while gender and user id are still set.
				try {
					age = DateHelper.yearsBetween(date, Calendar.getInstance().getTime());
					com.flurry.android.FlurryAgent.setAge(age);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			byte gender = genderToByte(profile.getGender());
			com.flurry.android.FlurryAgent.setGender(gender);

			com.flurry.android.FlurryAgent.setUserId(profile.getUserId());
		}
	}

	/**
	 * MALE maps to 1 and FEMALE to 0; any other value, or an exception from fromInt, gives -1.
	 */
	public static byte genderToByte(final int $gender) {
		try {
			switch (EntityTypes.Gender.fromInt($gender)) {
				case MALE:
					return 1;
				case FEMALE:
					return 0;
			}
		}
		catch(Exception ex) { AppLogger.logUntaggedError(ex); }
		return -1;
	}

	/**
	 * Locks the static instance rather than this, so all callers share one lock even if another
	 * instance is built through the public constructor. Events with null headers are logged by
	 * name only, and the list is cleared after all of them are sent.
	 */
	private void flushPendingEvents() {
		synchronized (instance) {
			if (pendingEvents.size() > 0) {
				for (RequestParamsProvider requestParams : pendingEvents) {
					Map<String, String> params = requestParams.getHeaders();
					if (params == null) {
						com.flurry.android.FlurryAgent.logEvent(requestParams.getBody());
						Localytics.tagEvent(requestParams.getBody());
					} else {
						com.flurry.android.FlurryAgent.logEvent(requestParams.getBody(), params);
						Localytics.tagEvent(requestParams.getBody(), params);
					}
				}
				pendingEvents.clear();
			}
		}
	}

	public static void startApp(Context context) {
        instance.startFlurry(context);
	}
	
	/**
	 * Marks activity on the session tracker, then opens a Flurry session without passing an API
	 * key.
	 */
	private void startFlurry(Context context) {
		eventBuffer.touch();
		com.flurry.android.FlurryAgent.onStartSession(context);
	}

	/**
	 * The stack trace goes into the Cause parameter. Every exception, including one from a null
	 * throwable, is swallowed, so reporting a failure can't throw.
	 */
	public static void logException(String tagName, Throwable tr) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Message", tagName);

			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			tr.printStackTrace(printWriter);
			params.put("Cause", stringWriter.toString());

			com.flurry.android.FlurryAgent.logEvent("Exception", params);
			Localytics.tagEvent("Exception", params);
		} catch (Exception ex) {
		}
	}

	/**
	 * When the orientation tracker is null, this and disableTracking do nothing.
	 */
	public static void enableTracking() {
		try {
			instance.enableToggle();
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	public static void disableTracking() {
        instance.disableToggle();
	}
	
	private void enableToggle() {
		try {
			if (toggleController != null) {
				toggleController.enable();
			}
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	private void disableToggle() {
		try {
			if (toggleController != null) {
				toggleController.disable();
			}
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

	public static void logEvent(String eventName) {
		com.flurry.android.FlurryAgent.logEvent(eventName);
		Localytics.tagEvent(eventName);
	}

	/**
	 * isTimed reaches only Flurry; Localytics gets a plain tag.
	 */
	public static void logEventTimed(String eventName, boolean isTimed) {
		com.flurry.android.FlurryAgent.logEvent(eventName, isTimed);
		Localytics.tagEvent(eventName);
	}

	public static void logTimedEventWithParams(String eventName, Map<String, String> parameters, boolean isTimed) {
		com.flurry.android.FlurryAgent.logEvent(eventName, parameters, isTimed);
		Localytics.tagEvent(eventName, parameters);
	}

	/**
	 * Only Flurry is told; there is no matching Localytics call.
	 */
	public static void endTimedEvent(String eventName) {
		com.flurry.android.FlurryAgent.endTimedEvent(eventName);
	}

	/**
	 * Screen views go to Localytics only.
	 */
	public static void trackScreen(String screenName) {
		Localytics.tagScreen(screenName);
	}

	public static void logEventWithParams(String eventName, Map<String, String> parameters) {
		com.flurry.android.FlurryAgent.logEvent(eventName, parameters);
		Localytics.tagEvent(eventName, parameters);
	}

}
