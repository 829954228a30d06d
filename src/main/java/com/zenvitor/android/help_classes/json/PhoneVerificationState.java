/*
 * Keeps the phone verification screen state (chosen country, dial code, number, SMS code, wait
 * start times and flags) and saves and restores it as a JSON string. getFullNumber caches dial
 * code plus number in fullNumber, and setPhoneCode and setPhoneNumber reset that cache, which is
 * why fromJson restores those two through the setters. applyServerResponse fills in a default
 * country only when nothing was chosen. The two update methods copy times and flags from an
 * AttachSession depending on its response type, and matchesQuery compares the state with a
 * PhoneVerifier record.
 */
package com.zenvitor.android.help_classes.json;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.attach_phone.AttachSession;
import com.zenvitor.android.help_classes.attach_phone.PhoneUtils;
import com.zenvitor.android.help_classes.attach_phone.PhoneVerifier;
import com.zenvitor.android.servers.web.geo.CountryEntry;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class PhoneVerificationState {

	private String country;
	private String countryIso2;
	private Integer phoneCode;
	private String phoneNumber;
	private String smsCode;
	private long waitStartSms;
	private long waitStartAuto;
	private boolean allowResendSms;
	private boolean hasPrevSession;
	private boolean dataDetected;

	/**
	 * Cache for getFullNumber: null means it has not been built yet, and an empty string means it
	 * could not be built.
	 */
	private String fullNumber;

	public boolean getHasPrevSession() {
		return hasPrevSession;
	}

	public void setHasPrevSession(boolean hasPrevSession) {
		this.hasPrevSession = hasPrevSession;
	}

	public String getCountryIso2() {
		return countryIso2;
	}

	public void setCountryIso2(String countryIso2) {
		this.countryIso2 = countryIso2;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Integer getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(Integer phoneCode) {
		this.phoneCode = phoneCode;
		// Resetting the cache makes the next getFullNumber call rebuild from the new value.
		fullNumber = null;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		fullNumber = null;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public long getWaitStartSms() {
		return waitStartSms;
	}

	public long getWaitStartAuto() {
		return waitStartAuto;
	}

	public boolean getAllowResendSms() {
		return allowResendSms;
	}

	public boolean getDataDetected() {
		return dataDetected;
	}

	/**
	 * Apart from fromJson restoring a stored false, nothing here sets this back to false.
	 */
	public void markDataDetected() {
		dataDetected = true;
	}

	public String getFullNumber() {
		if (fullNumber == null) {
			if (getPhoneCode() != null && getPhoneNumber() != null) {
				try {
					// Joins the digits with no plus sign or separator, e.g. code 1 and number
					// "5550100" give "15550100".
					fullNumber = String.format(Locale.US, "%d%s", getPhoneCode(), getPhoneNumber());
				} catch (Exception ex) {
					AppLogger.logUntaggedError(ex);
				}
			}

			// When either part is missing, the empty string is cached, so later calls return it
			// without retrying until a setter clears the cache.
			if (fullNumber == null)
				fullNumber = "";
		}

		return fullNumber;
	}

	public static String toJson(PhoneVerificationState phoneState) {
		JSONObject obj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(phoneState.getCountry()))
				obj.put("country", phoneState.getCountry());

			if (!TextUtils.isEmpty(phoneState.getCountryIso2()))
				obj.put("countryIso2", phoneState.getCountryIso2());

			if (phoneState.getPhoneCode() != null)
				obj.put("pCode", phoneState.getPhoneCode());

			if (phoneState.getPhoneNumber() != null)
				obj.put("pNumber", phoneState.getPhoneNumber());

			if (phoneState.getSmsCode() != null)
				obj.put("smsCode", phoneState.getSmsCode());

			// Primitive fields are always written; fromJson reads them back with optBoolean and
			// optLong, which give false and 0 when a key is missing.
			obj.put("hasPrevSession", phoneState.getHasPrevSession());
			obj.put("tWaitStartSms", phoneState.getWaitStartSms());
			obj.put("tWaitStartAuto", phoneState.getWaitStartAuto());
			obj.put("allowResendSms", phoneState.getAllowResendSms());
			obj.put("dataDetected", phoneState.getDataDetected());
			obj.put("dataDetected", phoneState.getDataDetected());

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return obj.toString();
	}

	public static PhoneVerificationState fromJson(String json) {
		PhoneVerificationState docCheck = new PhoneVerificationState();
		try {
			JSONObject obj = new JSONObject(json);

			if (obj.has("country"))
				docCheck.setCountry(obj.optString("country"));

			if (obj.has("countryIso2"))
				docCheck.setCountryIso2(obj.optString("countryIso2"));

			// optInt gives 0 for a present but non-numeric value, so pCode can come back as 0
			// rather than null.
			if (obj.has("pCode"))
				docCheck.setPhoneCode(obj.optInt("pCode"));

			if (obj.has("pNumber"))
				docCheck.setPhoneNumber(obj.optString("pNumber"));

			if (obj.has("smsCode"))
				docCheck.setSmsCode(obj.optString("smsCode"));

			// These fields have no setters, so they are assigned directly.
			docCheck.hasPrevSession = obj.optBoolean("hasPrevSession");
			docCheck.allowResendSms = obj.optBoolean("allowResendSms");
			docCheck.waitStartSms = obj.optLong("tWaitStartSms");
			docCheck.waitStartAuto = obj.optLong("tWaitStartAuto");
			docCheck.dataDetected = obj.optBoolean("dataDetected");

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return docCheck;
	}

	public void applyServerResponse(CountryEntry defaultCC) {
		// Runs only when neither a country name nor a dial code is set, so a choice made by the
		// user or restored from JSON is never overwritten.
		if (TextUtils.isEmpty(getCountry()) && getPhoneCode() == null) {
			if (defaultCC != null && !defaultCC.getData().getDialCodes().isEmpty()) {
				// only the first dial code of the country is considered
				Iterator<String> iterator = defaultCC.getData().getDialCodes().getCodes().iterator();
				if (iterator.hasNext()) {
					Integer iDigit = PhoneUtils.parseDigits(iterator.next());
					// If the first code has no parsable digits, nothing is set, so country and
					// code are applied together or not at all; countryIso2 is left untouched.
					if (iDigit != null) {
						country = defaultCC.getShortName();
						setPhoneCode(iDigit);
					}
				}
			}
		}
	}

	public void updateAutoWait(AttachSession session) {
		// Only Auto sessions change waitStartAuto; other response types leave it as it was.
		if (session.getState().getResponseType() == PhoneUtils.ResponseType.Auto)
			waitStartAuto = session.getStartTime();
	}

	public void updateSmsWait(AttachSession session) {
		// Only SmsCode sessions touch these fields, and a null session number keeps the previous
		// smsCode.
		if (session.getState().getResponseType() == PhoneUtils.ResponseType.SmsCode) {
			waitStartSms = session.getTimeout();
			allowResendSms = session.isVerified();

			String pNumber = session.getPhoneNumber();
			if (pNumber != null)
				smsCode = pNumber;
		}
	}

	public boolean matchesQuery(PhoneVerifier.PhoneRecord pQuery) {
		// Returns false for a null or empty query. A state with no dial code also never matches,
		// because the null check short-circuits before compareTo. countryIso2 is compared with the
		// query's secondary country.
		return pQuery != null && !pQuery.isEmpty() &&
				StringHelper.areEqual(getCountry(), pQuery.getCountry()) &&
				StringHelper.areEqual(getCountryIso2(), pQuery.getSecondaryCountry()) &&
				getPhoneCode() != null && getPhoneCode().compareTo(pQuery.getPhoneCode()) == 0 &&
				StringHelper.areEqual(getPhoneNumber(), pQuery.getPhoneNumber());
	}
}
