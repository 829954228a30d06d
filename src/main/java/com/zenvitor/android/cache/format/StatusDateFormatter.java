/*
 * Adds diagnostics to the relative label: after the base text it appends the online flag as 1 or 0
 * and the date as a numeric date and time from Android DateUtils.
 */
package com.zenvitor.android.cache.format;

import android.text.format.DateUtils;

import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.Date;

public class StatusDateFormatter extends RelativeDateFormatter {

    @Override
    public String format(boolean online, Date date)  {
        final String formattedDate = super.format(online, date);
        final String realTime = DateUtils.formatDateTime(ProgramHelper.getContext(), date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_NUMERIC_DATE);
        return formattedDate + " (status:" + (online ? 1 : 0) + " " + realTime + ")";
    }
}
