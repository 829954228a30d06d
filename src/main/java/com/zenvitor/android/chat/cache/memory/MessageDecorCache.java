package com.zenvitor.android.chat.cache.memory;

import com.zenvitor.chat.model.ChatMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Group messages already built from the database, by row id, so that rows of the same message
 * share one instance.
 */
public class MessageDecorCache {
	private final Map<Integer, ChatMessage> messages = new ConcurrentHashMap<Integer, ChatMessage>();

	public ChatMessage get(int id) {
		return messages.get(id);
	}

	public void put(ChatMessage message) {
		if (message != null)
			messages.put(message.getId(), message);
	}

	public void remove(int id) {
		messages.remove(id);
	}
}
