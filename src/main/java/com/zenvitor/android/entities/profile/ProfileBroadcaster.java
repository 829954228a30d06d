/*
 * Announces changes to the current profile inside the app. Action 1 looks up the profile's own
 * user view by its id, packs the views as strings under "User" and sends a local "PROFILE CHANGED"
 * broadcast.
 */
package com.zenvitor.android.entities.profile;

import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.ArrayList;
import java.util.Map;

public class ProfileBroadcaster extends ProfileHolder {

    ProfileBroadcaster(ProfileContext profile) {
        super(profile);
    }

    public void handleAction(int action) {
        switch (action) {
            case 1:
                broadcastChange();
                break;
            // Any other action code is ignored.
            default:
                break;
        }
    }

    private void broadcastChange() {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(getProfile2().getId());
        Map<String, ProfileView> users = getProfile2().getSettings().getAccount().findUsers(ids);

        Bundle extras = new Bundle();
        extras.putStringArrayList("User", ProfileHelper.toStrings(users.values()));
        sendBroadcast("PROFILE CHANGED", extras);
    }

    private void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        // LocalBroadcastManager delivers the intent only to receivers registered in this process.
        android.support.v4.content.LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).sendBroadcast(intent);
    }
}
