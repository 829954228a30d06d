/*
 * Pairs a ProfileAccessor with an expiry deadline and a Priority. The deadline is fixed at
 * construction, while the value and the priority stay null until their setters are called.
 */
package com.zenvitor.android.entities.profile.loading;

import com.zenvitor.android.entities.profile.ProfileAccessor;

public class TimedValue
{
    private ProfileAccessor value;
    private long expire;
    private Priority priority;

    public TimedValue(long expire)
    {
        this.expire = expire;
    }

    public ProfileAccessor getValue()
    {
        return value;
    }

    public void setValue(ProfileAccessor value)
    {
        this.value = value;
    }

    public Priority getPriority()
    {
        return priority;
    }

    public void setPriority(Priority priority)
    {
        this.priority = priority;
    }

    /**
     * expire is compared against System.nanoTime, so it must be a deadline on that clock, for
     * example System.nanoTime() plus a timeout in nanoseconds. The value counts as expired only
     * once the clock is strictly past it.
     */
    public boolean isExpired()
    {
        return expire < System.nanoTime();
    }
}
