package com.zenvitor.android.entities.profile;

/**
 * Pairs a profile context with its details.
 */
public interface ProfileContainer {
	ProfileDetails getDetails();
	ProfileContext getProfile();
}
