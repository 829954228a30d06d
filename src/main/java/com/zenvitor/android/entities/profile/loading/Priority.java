/*
 * Ordered priority with three fixed levels, LOW, MEDIUM and HIGH. The private constructor keeps
 * these three constants the only instances, so comparisons work on the hidden level number.
 */
package com.zenvitor.android.entities.profile.loading;

public class Priority
{
    private final int level;

    public final static Priority LOW = new Priority(1);
    public final static Priority MEDIUM = new Priority(2);
    public final static Priority HIGH = new Priority(3);

    private Priority(int level)
    {
        this.level = level;
    }

    /**
     * This is a strict comparison: LOW.isLowerThan(HIGH) is true because 1 < 3, and
     * HIGH.isLowerThan(HIGH) is false.
     */
    public boolean isLowerThan(Priority priority)
    {
        return level < priority.level;
    }

    public boolean isSameLevel(Priority priority)
    {
        return level == priority.level;
    }
}
