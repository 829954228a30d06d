/*
 * Runnable bound to a profile that hands a value fixed at construction to onValue. run is final,
 * so subclasses supply only onValue; it runs only while the profile context reports not online,
 * and any exception from onValue is logged, not thrown.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;

public abstract class ValueTask<T> extends ProfileHolder implements Runnable{
    private final T value;

    protected ValueTask(ProfileContext profileContext){
        // This form stores null, so onValue receives null.
        this(profileContext, null);
    }

    protected ValueTask(ProfileContext profileContext, T value){
        super(profileContext);
        this.value = value;
    }


    @Override
    public final void run() {
        ProfileContext context = getProfile2();
        if (!context.isOnline()){
            try {
                onValue(getValue());
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
    }

    public abstract void onValue(T value);

    private T getValue() {
        return value;
    }


}
