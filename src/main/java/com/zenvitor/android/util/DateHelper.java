package com.zenvitor.android.util;

import java.util.Calendar;

/**
 * Fields of today's date in the default time zone; the month counts from 1.
 */
public class DateHelper {

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
