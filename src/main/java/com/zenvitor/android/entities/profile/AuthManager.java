package com.zenvitor.android.entities.profile;

import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;

/**
 * Gate for actions that need a loaded profile whose registration is complete.
 */
public class AuthManager {
	private final ProfileContext profile;

	AuthManager(ProfileContext profile) {
		this.profile = profile;
	}

	/**
	 * False without loaded details. An incomplete profile is asked to complete itself and also
	 * gets false.
	 */
	public boolean checkAuthorized() {
		ProfileDetails details = profile.getDetails();
		if (details == null)
			return false;
		if (details.getCompletionState() == 1)
			return true;
		ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getProgramController().getCurrentActivity(), profile, 0);
		return false;
	}
}
