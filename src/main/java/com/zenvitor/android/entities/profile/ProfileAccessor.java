/*
 * Declares the read-only view of a profile, with ints for coded values such as age, gender, level,
 * type, privileges and flag bits, and strings for text.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileAccessor
{
	String getNickname();
	String getAvatarUrl();
	String getPhone();
	String getDisplayName();
	int getUserAge();
	int getUserGender();
	int getUserLevel();
	String getLocation();
	String getUserId();
	int getGender();
	String getBirthday();
	String getFirstName();
	String getNationality();
	int getProfileType();
	int getPrivileges();
	/**
	 * Flag bits that ProfileHelper.hasFlags tests; 128 marks a banned account.
	 */
	int getFlags();
}
