/*
 * Parses a UserSettings entry's icon-path string as a date-time on first request and caches it.
 * Any failure caches the current time instead. getRevision returns the entry's type.
 */
package com.zenvitor.android.models.aliases;

import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.chat.data.ChatTime;

import java.util.Date;

public class EntryTimestamp {
	private Date cachedDate;
	private final UserSettings entry;

	public EntryTimestamp(UserSettings entry) {
		this.entry = entry;
	}

	public Date getDate() {
		if (cachedDate == null) {
			try {
				cachedDate = ChatTime.parseDateTime(entry.getIconPath());
			} catch (Exception e) {
				cachedDate = new Date();
			}
		}
		return cachedDate;
	}
	
	public int getRevision() {
		return entry.getType();		
	}
}
