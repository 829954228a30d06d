package com.zenvitor.android.common.help_classes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between dates and the text forms used by the servers (UTC "yyyy-MM-dd HH:mm:ss"),
 * by stored dates ("yyyy-MM-dd", local) and by ISO 8601 local time stamps.
 */
public class TimeConverter {
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

	/**
	 * A new format each call, since SimpleDateFormat is not thread safe.
	 */
	public static DateFormat getDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Milliseconds since the epoch of a server time.
	 */
	public static long parseTime(String time) throws ParseException {
		return getDateFormat().parse(time).getTime();
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	/**
	 * The date in the short form of the language, e.g. "3/5/90" in English.
	 */
	public String formatShortDate(Date date, String language) {
		return DateFormat.getDateInstance(DateFormat.SHORT, LanguageHelper.parseLocale(language)).format(date);
	}

	public static String formatIso(Date date) {
		return new SimpleDateFormat(ISO_PATTERN, Locale.US).format(date);
	}
}
