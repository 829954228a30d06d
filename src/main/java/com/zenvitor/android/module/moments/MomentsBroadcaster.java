/*
 * Keeps the profile through ProfileHolder and, at construction, looks up the process-local
 * LocalBroadcastManager for the given context, holding it in a final field.
 */
package com.zenvitor.android.module.moments;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;

/**
 * Moments broadcaster
 */
public class MomentsBroadcaster extends ProfileHolder {
    private final LocalBroadcastManager broadcastManager;

    public MomentsBroadcaster(Context context, ProfileContext profile) {
        super(profile);
        broadcastManager = LocalBroadcastManager.getInstance(context);

    }

}
