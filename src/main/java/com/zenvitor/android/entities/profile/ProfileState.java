package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's status: flag bits, gender and the time stamp of the last change.
 */
public interface ProfileState {
	int getGender();
	int getFlags();
	String getStamp();
	boolean isFlag128Set();
	boolean isFlag256Set();
	boolean isFlag1Set();
	boolean isFlag2Set();
	boolean isFlag4Set();
	boolean isFlag8Set();
	boolean isFlag16Set();
	boolean isFlag32Active();
	boolean isFlag64Set();
	JSONObject toJson() throws JSONException;
	ProfileState copyClearingFlags();

	/**
	 * The trash filters by name, as the trash settings screen shows them: 1 auto-detected as
	 * trash, 2 no languages in common, 4 fluent language not exist, 8 unverified user, 16 new
	 * user, 32 opposite gender, 64 all new chats, 128 low trust score, 256 good trust score.
	 */
	default boolean isSafeRules() {
		return isFlag1Set();
	}

	default boolean isNoLanguageMatch() {
		return isFlag2Set();
	}

	default boolean isFluentLanguageNotExist() {
		return isFlag4Set();
	}

	default boolean isUnverifiedUser() {
		return isFlag8Set();
	}

	default boolean isNewUser() {
		return isFlag16Set();
	}

	default boolean isOppositeGender() {
		return isFlag32Active();
	}

	default boolean isAllNewChats() {
		return isFlag64Set();
	}

	default boolean isLowTrustScore() {
		return isFlag128Set();
	}

	default boolean isGoodTrustScore() {
		return isFlag256Set();
	}

	/**
	 * The same filters as the chat loader applies them to an incoming chat.
	 */
	default boolean isGuestOnly() {
		return isUnverifiedUser();
	}

	default boolean isNewcomerRestricted() {
		return isNewUser();
	}

	default boolean requiresSameGroup() {
		return isOppositeGender();
	}

	default boolean isDenied() {
		return isAllNewChats();
	}

	default boolean requiresAllShared() {
		return isNoLanguageMatch();
	}

	default boolean requiresAnyShared() {
		return isFluentLanguageNotExist();
	}

	/**
	 * Without the trust score filters, which the older verification mode does not use.
	 */
	default ProfileState getExtendedState() {
		return copyClearingFlags();
	}

	default int getSortOrder() {
		return getFlags();
	}
}
