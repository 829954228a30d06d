package com.zenvitor.android.chat.data.cache;

import com.zenvitor.chat.model.MessageEntry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat messages already built from the database, by row id, so that rows of the same message
 * share one instance.
 */
public class MessageCache {
	private final Map<Integer, MessageEntry> messages = new ConcurrentHashMap<Integer, MessageEntry>();

	public MessageEntry get(int id) {
		return messages.get(id);
	}

	public void put(MessageEntry message) {
		if (message != null)
			messages.put(message.getId(), message);
	}

	public void remove(int id) {
		messages.remove(id);
	}
}
