/*
 * Turns a presence state into display text: the localized online string when online, otherwise a
 * time-ago phrase from DateHelper measured from now to the given date.
 */
package com.zenvitor.android.cache.format;

import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.Date;

public class RelativeDateFormatter extends DateFormatFactory {

    @Override
    public String format(boolean online, Date date) {
        return online ? onlineLabel() : formatAbsolute(date);
    }

    private String formatAbsolute(Date date) {
        return DateHelper.formatTimeAgoEnglish(new Date(), date);
    }

    private String onlineLabel() {
        return ProgramHelper.getContext().getString(R.string.online);
    }
}
