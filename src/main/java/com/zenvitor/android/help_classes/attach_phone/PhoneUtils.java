/*
 * Static helpers for phone text: digits to Integer, Integer to text, dial code to region, and
 * formatPhone. formatPhone tries libphonenumber international formatting first and falls back to
 * fixed length-based patterns. The enums classify outcomes the session code records and checks.
 */
package com.zenvitor.android.help_classes.attach_phone;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * PhoneAttachSession records EmptyAnswer for a reply equal to the EMPTY response and
     * ResponseError for a missing or unsuccessful reply.
     */
    enum ResultStatus {
        Default,
        ResponseError,
        EmptyAnswer;
    }

    public enum ResponseType {
        Input,
        Auto,
        SmsCode,
        Result
    }

    /**
     * handleSmsCode acts on an SMS code only when the state reports Default.
     */
    public enum ErrorKind {
        Default,
        Unexpected
    }

    /**
     * Keeps only digit characters, e.g. "+1 (650) 25" gives 165025. Null, empty or digit-free
     * input gives null, and a value past Integer.MAX_VALUE, e.g. any 11 digits starting 3, throws
     * inside the try and also gives null.
     */
    public static Integer parseDigits(String number) {
        if (!TextUtils.isEmpty(number)) {
            try {
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < number.length(); i++) {
                    char c = number.charAt(i);
                    if(Character.isDigit(c))
                        builder.append(c);
                }
                if(builder.length() > 0) {
                    number = builder.toString();
                    return Integer.valueOf(number);
                }
            }
            catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return null;
    }

    /**
     * Null gives an empty string rather than "null".
     */
    public static String toText(Integer value) {
        try {
            if (value != null)
                return String.valueOf(value);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return "";
    }

    /**
     * Returns null only if the library lookup throws; the exception is logged.
     */
    public static String getRegionCode(int dialCode) {
        String countryRegion = null;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            countryRegion = phoneUtil.getRegionCodeForCountryCode(dialCode);
        }
        catch(Exception e) {
            AppLogger.logException(e);
        }
        return countryRegion;
    }

    /**
     * Empty input gives "". A library result is kept only if its digits equal the input's digits
     * in the same order and count, else the length-based patterns and finally a plain "+" prefix
     * are used.
     */
    public static String formatPhone(Integer phoneCode, String phoneNumber, String countryRegCode) {
        String phoneFormatted = null;
        if (TextUtils.isEmpty(phoneNumber))
            return "";

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        //get number with regular non-digit characters
        //first try use formatting with region
        if (!TextUtils.isEmpty(countryRegCode)) {
            try {
                Phonenumber.PhoneNumber pn = phoneUtil.parse(phoneNumber, countryRegCode);
                phoneFormatted = phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        //there is no region, use predefined country code
        if (phoneFormatted == null && phoneCode != null) {
            countryRegCode = phoneUtil.getRegionCodeForCountryCode(phoneCode);

            if (!TextUtils.isEmpty(countryRegCode)) {
                try {
                    Phonenumber.PhoneNumber pn = phoneUtil.parse(phoneNumber, countryRegCode);
                    phoneFormatted = phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }

        // The library output includes the country code, so it survives only when the input already
        // contains it. With region US, "16502530000" formats to "+1 650-253-0000" and is kept, but
        // "6502530000" gives digits starting 1 versus 6 and is rejected.
        if (!TextUtils.isEmpty(phoneFormatted)) {
            //collect first and formatted numbers
            final Pattern rPhoneDigits = Pattern.compile("[0-9]");
            Matcher mFirst = rPhoneDigits.matcher(phoneNumber);
            Matcher mSecond = rPhoneDigits.matcher(phoneFormatted);

            //compare that they match count and order
            while (true) {
                boolean found1 = mFirst.find();
                boolean found2 = mSecond.find();
                if (found1 & found2) {
                    if (!mFirst.group().equals(mSecond.group())) {
                        phoneFormatted = null;
                        break;
                    }
                }

                // Rejects when one digit sequence ends before the other, i.e. the digit counts
                // differ.
                if (TextUtils.isEmpty(phoneFormatted) || found1 != found2) {
                    phoneFormatted = null;
                    break;
                }

                // Both sequences ended together after matching digit by digit, so the library
                // output is accepted.
                if (!found1 && !found2)
                    break;
            }
        }

        //there is no appropriate region, format manually
        if (phoneFormatted == null) {
            try {
                // Switches on the raw string length, non-digits included. "6502530000" becomes
                // "+(650) 253-0000"; a 12-character number gets a two-digit prefix, e.g. "+44
                // (207) 123-4567".
                switch (phoneNumber.length()) {
                    //7 digit format:
                    case 7:
                        phoneFormatted = String.format("+%s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 7));
                        break;
                    //10 digit format
                    case 10:
                        phoneFormatted = String.format("+(%s) %s-%s", phoneNumber.substring(0, 3), phoneNumber.substring(3, 6), phoneNumber.substring(6, 10));
                        break;
                    //11 digit format
                    case 11:
                        phoneFormatted = String.format("+%s (%s) %s-%s", phoneNumber.substring(0, 1), phoneNumber.substring(1, 4), phoneNumber.substring(4, 7), phoneNumber.substring(7, 11));
                        break;
                    //12 digit format
                    case 12:
                        phoneFormatted = String.format("+%s (%s) %s-%s", phoneNumber.substring(0, 2), phoneNumber.substring(2, 5), phoneNumber.substring(5, 8), phoneNumber.substring(8, 12));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        // Any other length just gets a "+" prefix, e.g. "12345" becomes "+12345".
        if (phoneFormatted == null)
            phoneFormatted = String.format("+%s", phoneNumber);

        return phoneFormatted;
    }
}
