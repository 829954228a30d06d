/*
 * Captures a profile view together with its version at construction. The snapshot counts as
 * available, valid and up to date only while the view still reports that same version.
 */
package com.zenvitor.android.authorize;

import com.zenvitor.android.entities.profile.ProfileReference;
import com.zenvitor.android.entities.profile.ProfileView;

public class ProfileSnapshot implements ProfileReference {
	public ProfileSnapshot(ProfileView oProfile) {
		version = oProfile.getVersion();
		profile = oProfile;
	}

	@Override
	public ProfileView getProfileView() {
		return profile;
	}

	@Override
	public boolean isAvailable() {
		return version == profile.getVersion();
	}

	public boolean isValid() {
		return isAvailable();
	}

	public boolean isUpToDate() {
		return isAvailable();
	}

	private final int version;
	private final ProfileView profile;
}
