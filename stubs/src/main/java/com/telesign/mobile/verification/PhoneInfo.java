package com.telesign.mobile.verification;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Stand-in for the outside TeleSign mobile verification SDK (not served by Maven Central): what the
 * SIM tells about the device's own phone number, read from the platform's TelephonyManager.
 */
public class PhoneInfo {
    private String phoneNumber;
    private String countryIso;

    public PhoneInfo(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null)
            return;
        try {
            phoneNumber = telephony.getLine1Number();
            countryIso = telephony.getSimCountryIso();
        } catch (SecurityException e) {
            phoneNumber = null;
            countryIso = null;
        }
    }

    /** True when the SIM gave both a phone number and a country. */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryIso);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The dial code of the SIM's country, e.g. 1 for "us"; 0 when the country is unknown. */
    public int getCountryIso() {
        return TextUtils.isEmpty(countryIso) ? 0
                : PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso.toUpperCase(Locale.US));
    }
}
