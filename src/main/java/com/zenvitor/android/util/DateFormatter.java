package com.zenvitor.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.chat.data.ChatTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date text of the travel and booking screens. The server sends dates as "yyyy-MM-dd" and times
 * as "yyyy-MM-dd HH:mm:ss"; empty, all-zero or unreadable values give "" (or null where a Date is
 * returned). Night counts take the departure date first.
 */
public class DateFormatter {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** A last-online time at most this old counts as online. */
    private static final long ONLINE_MILLIS = TimeUnit.MINUTES.toMillis(10);

    // ---- parsing

    public static SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static SimpleDateFormat getFormat(String pattern) {
        return createFormat(pattern);
    }

    /**
     * Reads "yyyy-MM-dd", with or without a time after it.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text) || text.startsWith("0000")) {
            return null;
        }
        text = text.trim();
        Date date = DateHelper.parseDate(text, DATE_TIME);
        return date != null ? date : DateHelper.parseDate(text, DATE);
    }

    /**
     * Reads a kept birthday, an instant in UTC "yyyy-MM-dd HH:mm:ss.SSS" as ChatTime writes it.
     */
    public static Date parseBirthday(String text) {
        try {
            return TextUtils.isEmpty(text) || text.startsWith("0000") ? null : ChatTime.parseDateTime(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean hasTime(String text) {
        return text != null && text.trim().length() > DATE.length();
    }

    // ---- today and comparisons

    public static String today() {
        return createFormat(DATE).format(new Date());
    }

    public static String getToday() {
        return today();
    }

    public static String getCurrentDate() {
        return today();
    }

    /**
     * 1: no date, 2: the date lies before today, 3: today or later.
     */
    public static int checkDate(String today, String date) {
        Date day = parseDate(date);
        if (day == null) {
            return 1;
        }
        Date now = parseDate(today);
        return now != null && normalizeDate(date).compareTo(normalizeDate(today)) < 0 ? 2 : 3;
    }

    public static int compareWithToday(String today, String date) {
        return checkDate(today, date);
    }

    /**
     * "0" when first is as recent as second or more recent, else "1".
     */
    public static String compareDates(String first, String second) {
        Date a = parseDate(first);
        Date b = parseDate(second);
        if (a == null) {
            return b == null ? "0" : "1";
        }
        return b == null || !a.before(b) ? "0" : "1";
    }

    // ---- machine formats

    public static String formatDate(Date date) {
        return date == null ? "" : createFormat(DATE).format(date);
    }

    public static String format(Date date) {
        return formatDate(date);
    }

    public static String toDateString(Date date) {
        return formatDate(date);
    }

    /**
     * The "yyyy-MM-dd" part of a date or time.
     */
    public static String normalizeDate(String text) {
        return formatDate(parseDate(text));
    }

    public static String toApiDate(String text) {
        return normalizeDate(text);
    }

    // ---- display, in the default locale

    private static String display(String text, int dateStyle, Locale locale) {
        Date date = parseDate(text);
        if (date == null) {
            return "";
        }
        DateFormat format = hasTime(text)
                ? DateFormat.getDateTimeInstance(dateStyle, DateFormat.SHORT, locale)
                : DateFormat.getDateInstance(dateStyle, locale);
        return format.format(date);
    }

    private static String displayDay(String text, Locale locale) {
        Date date = parseDate(text);
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
    }

    /**
     * The "yyyy-MM-dd" day, which the calendar parses back.
     */
    public static String formatDate(String text) {
        return normalizeDate(text);
    }

    public static String formatArriveDate(String text) {
        return formatDate(text);
    }

    public static String formatTitleDate(String text) {
        Date date = parseDate(text);
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
    }

    public static String formatShortDate(String text) {
        Date date = parseDate(text);
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String formatModifyDate(String text) {
        return formatDate(text);
    }

    public static String formatDateTime(String text) {
        return display(text, DateFormat.MEDIUM, Locale.getDefault());
    }

    public static String formatTime(String text) {
        return formatDateTime(text);
    }

    public static String formatModifyTime(String text) {
        return formatDateTime(text);
    }

    public static String formatOwnModifyTime(String text) {
        return formatDateTime(text);
    }

    // ---- display, in the user's language

    private static Locale userLocale(ProfileContext profile) {
        String language = AppLanguageHelper.getUserLanguage(profile);
        return TextUtils.isEmpty(language) ? Locale.getDefault() : Locale.forLanguageTag(language);
    }

    public static String formatDate(ProfileContext profile, String text) {
        return displayDay(text, userLocale(profile));
    }

    public static String format(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String formatForDisplay(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String formatTripDate(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String toDisplayDate(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String formatArrivalDate(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String formatDateForUser(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String formatProfileDate(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    public static String formatMemberSince(ProfileContext profile, String text) {
        return formatDate(profile, text);
    }

    // ---- nights and ages

    /**
     * Whole days from arrival to departure as text, "" when a date is missing.
     */
    public static String countNights(String departure, String arrival) {
        Date end = parseDate(departure);
        Date start = parseDate(arrival);
        if (end == null || start == null) {
            return "";
        }
        Calendar from = dayOf(start);
        Calendar to = dayOf(end);
        long days = TimeUnit.MILLISECONDS.toDays(to.getTimeInMillis() - from.getTimeInMillis()
                + to.get(Calendar.DST_OFFSET) - from.get(Calendar.DST_OFFSET));
        return String.valueOf(days);
    }

    private static Calendar dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static String calculateNights(String departure, String arrival) {
        return countNights(departure, arrival);
    }

    public static String getNightCount(String departure, String arrival) {
        return countNights(departure, arrival);
    }

    public static String nightsBetween(String departure, String arrival) {
        return countNights(departure, arrival);
    }

    public static String formatNights(String departure, String arrival) {
        return countNights(departure, arrival);
    }

    public static String formatStopTime(String departure, String arrival) {
        return countNights(departure, arrival);
    }

    /**
     * Whole years since the birthday (the kept instant, or a text's own date when it has no time) as text, "" without one.
     */
    public static String getAge(String birthday) {
        Date born = parseBirthday(birthday);
        born = born != null ? born : parseDate(birthday);
        return born == null ? "" : String.valueOf(DateHelper.yearsBetween(born, new Date()));
    }

    // ---- online state

    /**
     * How long ago the user was last online, "" when unknown.
     */
    public static String formatLastOnline(String lastOnline) {
        Date date = parseDate(lastOnline);
        return date == null ? "" : DateHelper.formatTimeAgoLocalized(new Date(), date);
    }

    public static String format(String lastOnline) {
        return formatLastOnline(lastOnline);
    }

    public static String formatLastSeen(String lastOnline) {
        return formatLastOnline(lastOnline);
    }

    public static String formatLastOnlineDate(String lastOnline) {
        return formatLastOnline(lastOnline);
    }

    /**
     * "1" when the last-online time is recent, else "0".
     */
    public static String getOnlineFlag(String lastOnline) {
        Date date = parseDate(lastOnline);
        return date != null && System.currentTimeMillis() - date.getTime() <= ONLINE_MILLIS ? "1" : "0";
    }

    // ---- local time of another user

    /**
     * The zone named by timeZone, else the offset in seconds from UTC as ProfileUtils.getTimezoneOffset
     * sends it (such as "19800" for UTC+5:30), else null.
     */
    private static TimeZone zoneOf(String offset, String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            TimeZone zone = TimeZone.getTimeZone(timeZone);
            if (zone.getID().equals(timeZone)) {
                return zone;
            }
        }
        if (!TextUtils.isEmpty(offset)) {
            try {
                float seconds = Float.parseFloat(offset.trim());
                TimeZone zone = TimeZone.getTimeZone("UTC");
                zone.setRawOffset((int) (seconds * TimeUnit.SECONDS.toMillis(1)));
                return zone;
            } catch (NumberFormatException e) {
                // neither a zone nor an offset
            }
        }
        return null;
    }

    private static String localTime(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(DateHelper.is24HourFormat() ? "HH:mm" : "h:mm a", Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(new Date());
    }

    /**
     * Shows the other user's current time, or clears the view when the zone is unknown.
     */
    public static void setLocalTime(String offset, String timeZone, TextView textView) {
        TimeZone zone = zoneOf(offset, timeZone);
        textView.setText(zone == null ? "" : localTime(zone));
    }

    public static void setLocalTimeText(String offset, String timeZone, TextView textView) {
        setLocalTime(offset, timeZone, textView);
    }

    public static void setTimeZoneText(String offset, String timeZone, TextView textView) {
        setLocalTime(offset, timeZone, textView);
    }

    public static void showLocalTime(String offset, String timeZone, TextView textView) {
        setLocalTime(offset, timeZone, textView);
    }

    /**
     * The current time in the named zone or at the offset in seconds, "" when the zone is unknown.
     */
    public static String formatTimeZone(String timeZone) {
        TimeZone zone = zoneOf(timeZone, timeZone);
        return zone == null ? "" : localTime(zone);
    }

    // ---- intervals and flags

    /**
     * Minutes to milliseconds.
     */
    public static long toMillis(int minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    public static int getIntervalMillis(int minutes) {
        return (int) toMillis(minutes);
    }

    public static boolean isFlagSet(Context context, String key) {
        return UiHelper.loadBoolean(context, key, false);
    }
}
