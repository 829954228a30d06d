/*
 * Hands a new session token to the profile, then reloads its socket-server groups twice with
 * different arguments.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.chat.state.IntArrays;

public class ProfileUpdater extends ProfileHolder {
	
	public ProfileUpdater(final ProfileContext profile){
		super(profile);
	}

	public void updateProfile(final String token){
		// An empty token returns before any profile work.
		if (StringHelper.isEmpty(token))
			return;

        final ProfileContext profile = getProfile2();
        // One try covers all three steps, so a failure in updateToken skips both group loads, and
        // a failing first load skips the second. The error is logged, not rethrown.
        try {
            profile.getSessionManager().updateToken(token);
            profile.getSocketServer().loadGroups(ConnectStateListener.EMPTY, true, IntArrays.VALUES);
            profile.getSocketServer().loadGroups(ConnectStateListener.EMPTY, true, 4);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
	}
}
