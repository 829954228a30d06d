/*
 * Static wrappers around Localytics for push registration, automatic integration with the
 * Application, and setting the customer profile from ProfileDetails.
 */
package com.zenvitor.android.services;

import android.app.Application;
import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.chat.data.ChatTime;
import com.localytics.android.Localytics;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocalyticsHelper {
	public static void registerPush()
	{
		Localytics.registerPush("YOUR_GCM_SENDER_ID");
	}

	public static void setPushRegistrationId(String regId)
	{
		Localytics.setPushRegistrationId(regId);
	}

	public static void initialize(Application app)
	{
		Localytics.autoIntegrate(app);
	}

	/**
	 * A null profile returns at once. Any exception in the body is logged rather than thrown, so
	 * the profile may end up only partly set. The email is cleared to an empty string unless the
	 * email status is 1, and a birthday that fails to parse skips only Birthday and Age.
	 */
	public static void setCustomerProfile(ProfileDetails profile) {
		try {
			if (profile == null) {
				return;
			}
			
			int age = 0;
			Date date = null;
			Localytics.setCustomerId(profile.getUserId());
			Localytics.setCustomerFullName(profile.getFullName());
			String email = profile.getEmail();
			if (profile.getEmailStatus() == 1) {
				Localytics.setCustomerEmail(email);
			} else {
				Localytics.setCustomerEmail("");
			}

			String birthday = profile.getBirthday();
			if (!TextUtils.isEmpty(birthday)) {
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
			List<MomentFilter> momentFilters = profile.getLanguages();
			String[] langs = new String[momentFilters.size()];
			for (int i = 0; i < momentFilters.size(); i++) {
				langs[i] = momentFilters.get(i).getLocale();
			}

			Localytics.setProfileAttribute("Lang Speak", langs);
			Localytics.setProfileAttribute("Gender", profile.getGender());
			Localytics.setProfileAttribute("VerifyFlag", profile.getVerifyFlag());
			Localytics.setProfileAttribute("RegState", profile.getRegState());
			Localytics.setProfileAttribute("Country", profile.getCountry());
			Localytics.setProfileAttribute("Lang App", profile.getAppLanguage());
			Localytics.setProfileAttribute("Nationality", profile.getNationality());
		}
		catch(Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
	}

}
