package com.zenvitor.android.chat.db;

import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.state.ChatRoom;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the date of the chats that newly saved decor messages belong to (their body holds the
 * chat name) up to the newest of those messages, so chat lists order the chats by their latest
 * activity. A chat's date never moves back; only the date column is written.
 */
public class DateFormatter {
	private final ProfileContext profile;

	public DateFormatter(ProfileContext profile) {
		this.profile = profile;
	}

	public void process(List<ChatMessage> messages) {
		ChatRoomStorage storage = profile.getSettings().getChatStore();
		Map<String, ChatRoom> changed = new LinkedHashMap<String, ChatRoom>();
		for (ChatMessage message : messages) {
			if (message.getDate() == null || TextUtils.isEmpty(message.getBody()))
				continue;
			ChatRoom room = changed.get(message.getBody());
			if (room == null)
				room = storage.findChat(message.getBody(), false);
			if (room != null && isLater(message.getDate(), room.getLastMessage())) {
				room.setLastMessage(message.getContent());
				changed.put(message.getBody(), room);
			}
		}
		if (!changed.isEmpty()) {
			try {
				storage.updateRoomsData(changed.values());
			} catch (DBaseException e) {
				AppLogger.logUntaggedError(e);
			}
		}
	}

	/**
	 * An empty or unreadable chat date counts as older than any message.
	 */
	private static boolean isLater(Date date, String chatDate) {
		if (TextUtils.isEmpty(chatDate))
			return true;
		try {
			return date.after(ChatTime.parseDateTime(chatDate));
		} catch (ParseException e) {
			return true;
		}
	}
}
