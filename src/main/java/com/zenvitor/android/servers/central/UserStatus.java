/*
 * Wraps a JSON status object and reads an activity code and a last-seen string from it, with 0 and
 * "" as the defaults when a key is absent. fromJson turns a string into an instance and never
 * returns null.
 */
package com.zenvitor.android.servers.central;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class UserStatus extends JsonEntry {
	public static UserStatus EMPTY = new UserStatus();

	public UserStatus(JSONObject aObj) {
		super(aObj);
	}
	
	private UserStatus() {
	}
	
	public static UserStatus fromJson(String aJson) {
		if (!StringHelper.isEmpty(aJson)) {
			try {
				return new UserStatus(new JSONObject(aJson));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		// Empty or unparsable input (the parse error is logged) yields a new instance from the
		// no-argument constructor, not the shared EMPTY.
		return new UserStatus();
	}
	
	public int getActivityStatus() {
		return getInt("activityStatus", 0);
	}
	
	public boolean isOnline() {
		// Only code 1 counts as online, so the missing-key default of 0 reads as offline.
		return getActivityStatus() == 1;
	}
	
	public String getLastSeen() {
		return getString("lastSeen", "");
	}
}
