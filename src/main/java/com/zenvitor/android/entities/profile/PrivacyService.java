package com.zenvitor.android.entities.profile;

/**
 * Checks on what the signed-in profile shows to other users.
 */
public class PrivacyService {
	private final ProfileContext profile;

	PrivacyService(ProfileContext profile) {
		this.profile = profile;
	}

	public Status getStatus() {
		return new Status();
	}

	/**
	 * Each check reads the profile as it is loaded at the time of the call.
	 */
	public class Status {
		/**
		 * True once the loaded profile is visible to others; an invisible profile fails.
		 */
		public boolean checkPrivacy() {
			ProfileDetails details = profile.getDetails();
			return details != null && details.getInvisibleMode() == 0;
		}

		/**
		 * True once the user shares a stored chat with at least one other user.
		 */
		public boolean checkFriends() {
			ProfileDetails details = profile.getDetails();
			return details != null && !profile.getContactsManager().getContacts(details.getChatUserId()).isEmpty();
		}
	}
}
