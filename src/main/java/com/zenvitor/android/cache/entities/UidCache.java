/*
 * Caches ChatRoom objects keyed by room name, but only rooms whose id is positive.
 */
package com.zenvitor.android.cache.entities;

import com.zenvitor.android.cache.SoftEntityCache;
import com.zenvitor.chat.state.ChatRoom;

public class UidCache  extends SoftEntityCache<String, ChatRoom> {
	public void cacheByUid(final ChatRoom objInfo){
		if (objInfo.getId() > 0)
			putEntry(objInfo.getName(), objInfo);
	}
}
