/*
 * Caches ChatMessage objects under their integer id, skipping any message whose id is zero or
 * negative.
 */
package com.zenvitor.android.cache.entities;

import com.zenvitor.android.cache.SoftEntityCache;
import com.zenvitor.chat.model.ChatMessage;

public class ContactIdCache extends SoftEntityCache<Integer, ChatMessage>
{
	public void cacheContact(ChatMessage objInfo) 
	{
		if (objInfo.getId() > 0)
			putEntry(objInfo.getId(), objInfo);
	}
}
