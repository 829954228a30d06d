package com.zenvitor.android.module.moments.data;

/**
 * One item of a MomentTypesEntry: a moment type, how many moments of it there are and the date of
 * the newest one.
 */
public class MomentTypeCount {
    private final int type;
    private final int count;
    private final String maxDate;

    public MomentTypeCount(int type, int count, String maxDate) {
        this.type = type;
        this.count = count;
        this.maxDate = maxDate;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getMaxDate() {
        return maxDate;
    }
}
