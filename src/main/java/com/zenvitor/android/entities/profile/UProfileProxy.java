/*
 * Holds a small public profile record that Gson fills from a JSON payload, and exposes it through
 * ProfileAccessor. Several accessor methods are other names for the same field. getDisplayName
 * returns firstName, getUserLevel returns profileType, getFlags returns privileges and
 * getUserGender returns gender. getUserAge derives the age from birthday through
 * Profile.yearsSince. forUserId builds a placeholder for a known id without any payload.
 */
package com.zenvitor.android.entities.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields by their serialized names, so those must match the payload keys. The payload
 * carries no phone or location, so those read null.
 */
public class UProfileProxy implements ProfileAccessor{
	@SerializedName("userID")
	private String userId;
	@SerializedName("gender")
	private int gender = 0;
	@SerializedName("nickname")
	private String nickname;
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("birthday")
	private String birthday;
	@SerializedName("avatarUrl")
	private String avatarUrl;
	@SerializedName("nationality")
	private String nationality;
	@SerializedName("profileType")
	private int profileType;
	@SerializedName("privileges")
	private int privileges;
	
	@Override
	public String getUserId(){
		return userId;
	}

	@Override
	public int getGender() {
		return gender;
	}
	
	@Override
	public String getBirthday() {
		return birthday;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}
	
	@Override
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	@Override
	public String getNationality() {
		return nationality;
	}
	
	@Override
	public int getProfileType() {
		return profileType;
	}
	
	@Override
	public int getPrivileges() {
		return privileges;
	}
	
	@Override
	public String getNickname() {
		return nickname;
	}
	
	@Override
	public String getPhone() {
		return null;
	}
	
	@Override
	public String getLocation() {
		return null;
	}
	
	@Override
	public String getDisplayName() {
		return firstName;
	}
	
	@Override
	public int getUserAge() {
		// Recomputed on every call from the stored birthday string. What a null or unreadable
		// birthday gives depends on Profile.yearsSince.
		return Profile.yearsSince(birthday);
	}
	
	@Override
	public int getUserGender() {
		return gender;
	}
	
	@Override
	public int getUserLevel() {
		return profileType;
	}
	
	@Override
	public int getFlags() {
		return privileges;
	}
	
	public static UProfileProxy forUserId(String userId) {
		UProfileProxy obj = new UProfileProxy();
		obj.userId = userId;
		// The placeholder gets profileType 4 and an empty name, nickname and avatar. Gender stays
		// 0, privileges 0, and birthday and nationality stay null.
		obj.profileType = 4;
		obj.firstName = "";
		obj.avatarUrl = "";
		obj.nickname = "";
		obj.privileges  = 0;
		return obj;
	}
}
