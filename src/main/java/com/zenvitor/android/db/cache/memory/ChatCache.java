package com.zenvitor.android.db.cache.memory;

import com.zenvitor.chat.state.ChatRoom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rooms already built from the database, by chat guid (the room's name), so that rows of the same
 * chat share one instance.
 */
public class ChatCache {
	private final Map<String, ChatRoom> rooms = new ConcurrentHashMap<String, ChatRoom>();

	/**
	 * Null for a null guid or a room not cached yet.
	 */
	public ChatRoom get(String guid) {
		return guid == null ? null : rooms.get(guid);
	}

	/**
	 * A room without a name is not cached.
	 */
	public void put(ChatRoom room) {
		if (room != null && room.getName() != null)
			rooms.put(room.getName(), room);
	}
}
