package com.zenvitor.android.common.help_classes;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar date without time. The month is zero-based, as in Calendar and DatePicker, so
 * March is 2; the text form "yyyy-MM-dd" has the usual one-based month.
 */
public class MyDate {
	private final int year;
	private final int month;
	private final int day;

	public MyDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * The date in the device's medium date format, e.g. "Mar 5, 1990".
	 */
	public String toDisplayString() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
	}

	@Override
	public String toString() {
		return toDisplayString();
	}

	public static String format(MyDate date) {
		return String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month + 1, date.day);
	}

	/**
	 * Reads "yyyy-MM-dd"; anything after the day (e.g. a time) is ignored. Null when the text is
	 * not such a date.
	 */
	public static MyDate parse(String text) {
		if (text == null)
			return null;
		String[] parts = text.trim().split("[-T ]");
		if (parts.length < 3)
			return null;
		try {
			return new MyDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
