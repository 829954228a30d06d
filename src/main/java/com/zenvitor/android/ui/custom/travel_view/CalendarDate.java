package com.zenvitor.android.ui.custom.travel_view;

/**
 * A day of the calendar cards; month runs from 1 to 12.
 */
public class CalendarDate {
	public int year;
	public int month;
	public int day;

	public CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
