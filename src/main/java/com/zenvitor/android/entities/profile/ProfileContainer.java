package com.zenvitor.android.entities.profile;

/**
 * Pairs a profile context with its details.
 */
public interface ProfileContainer {
	ProfileDetails getDetails();
	ProfileContext getProfile();

	/**
	 * Other names under which callers reach the two values above.
	 */
	default ProfileContext getCurrentAccount() {
		return getProfile();
	}

	default ProfileContext getCurrentProfile() {
		return getProfile();
	}

	default ProfileContext getProfile2() {
		return getProfile();
	}

	default ProfileDetails getCurrentUser() {
		return getDetails();
	}

	default ProfileDetails getUser() {
		return getDetails();
	}

	default ProfileDetails getProfileDetails() {
		return getDetails();
	}

	default ProfileDetails getProfileAccess() {
		return getDetails();
	}

	/**
	 * The environment switches of the profile's chat service; isEnabled() holds in developer mode.
	 */
	default com.zenvitor.chat.service.EnvironmentFlags getSettings() {
		return getProfile().getBubbleStore().getEnvironment();
	}
}
