/*
 * A ProfileHolder subclass that only passes the profile context to its parent constructor.
 */
package com.zenvitor.android.notifications;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;

public class ProfileNotificationBase extends ProfileHolder {
    public ProfileNotificationBase(ProfileContext __profile) {
        super(__profile);
    }
}
