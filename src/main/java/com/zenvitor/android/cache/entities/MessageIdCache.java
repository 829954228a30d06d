/*
 * Caches MessageEntry objects under their integer id; entries with an id of zero or less are never
 * stored.
 */
package com.zenvitor.android.cache.entities;

import com.zenvitor.android.cache.SoftEntityCache;
import com.zenvitor.chat.model.MessageEntry;

public class MessageIdCache extends SoftEntityCache<Integer, MessageEntry> {

	public void cacheMessage(MessageEntry msg) {
		if (msg.getId() > 0)
			putEntry(msg.getId(), msg);
	}
}
