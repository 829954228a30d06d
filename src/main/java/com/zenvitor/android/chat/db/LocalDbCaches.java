/*
 * Holds four in-memory caches, created with this object and handed out by getters. Every caller
 * holding the same LocalDbCaches instance gets the same cache objects, so what one provider puts
 * in a cache is seen by the others.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.chat.cache.memory.MessageDecorCache;
import com.zenvitor.android.chat.cache.memory.UserCache;
import com.zenvitor.android.chat.data.cache.MessageCache;
import com.zenvitor.android.db.cache.memory.ChatCache;

/**
 * The in-memory caches of one user's local database, shared by every provider that works on it.
 */
public class LocalDbCaches {
	private final MessageCache messageCache = new MessageCache();
	private final MessageDecorCache decorCache = new MessageDecorCache();
	private final UserCache userCache = new UserCache();
	private final ChatCache chatCache = new ChatCache();

	public MessageCache getMessageCache() {
		return messageCache;
	}

	public MessageDecorCache getDecorCache() {
		return decorCache;
	}

	public UserCache getUserCache() {
		return userCache;
	}

	public ChatCache getCache() {
		return chatCache;
	}
}
