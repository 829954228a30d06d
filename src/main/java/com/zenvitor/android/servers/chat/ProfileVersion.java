/*
 * Holds the app's profile version, fixed at 15609, and pushes it to a profile that reports a lower
 * one. For app version 15000, upgrade wraps the profile, sets 15609 and sends it; for 15609 or
 * more nothing is sent. Any exception is only logged.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;

public class ProfileVersion {

    private static Integer version;

    public static Integer getVersion() {
        if (version == null) {
            version = 15609;
        }
        return version;
    }

    public static void upgrade(ProfileDetails profile){
        try {
            if (15609 > profile.getAppVersion()) {
                ProfileUpdate pd = SessionManager.wrapItem(profile);
                pd.setAppVersion(15609);
                SessionManager.sendItem(pd);
            }
        } catch (Exception e){
            AppLogger.logUntaggedError(e);
        }
    }

}
