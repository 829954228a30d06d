/*
 * Pairs a ProfileView getter with an isAvailable check.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileReference {
	ProfileView getProfileView();
	boolean isAvailable();
}
