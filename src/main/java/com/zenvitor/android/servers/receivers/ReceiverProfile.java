/*
 * Base receiver for the "PROFILE CHANGED" action. onReceive parses the "User" string-list extra
 * with ProfileHelper.parseProfiles and hands the result to the subclass's onProfilesChanged.
 */
package com.zenvitor.android.servers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;

import java.util.List;

public abstract class ReceiverProfile extends BroadcastReceiver {

    public static IntentFilter getIntentFilter(){
        return new IntentFilter("PROFILE CHANGED");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ProfileView> profiles = ProfileHelper.parseProfiles(intent.getExtras().getStringArrayList("User"));
        // A null parse result skips the callback. A non-null list is delivered even when it is
        // empty.
        if (profiles != null)
            onProfilesChanged(profiles);
    }

    abstract public void onProfilesChanged(List<ProfileView> profiles);
}
