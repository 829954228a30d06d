/*
 * Collects ids of rooms whose read position must go to the server, and turns them into one JSON
 * object per poll. PollTask drains it before uploading, and if the upload fails it puts the
 * drained keys back with addAll.
 */
package com.zenvitor.chat.messaging;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.db.ChatDatabase;
import com.zenvitor.chat.state.ListEntry;
import com.zenvitor.chat.state.ChatRoom;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class PendingQueue {

    private final ChatManager components;
    /**
     * A concurrent queue, so ids can be added while a poll drains it; duplicates are allowed here
     * and are removed in drain.
     */
    private Queue<String> pending = new ConcurrentLinkedQueue<String>();

    public PendingQueue(ChatManager components) {
        this.components = components;
    }

    protected ChatService getSession(){
        return components.getSession();
    }

    protected ChatDatabase getStorage(){
        return getSession().getStorage();
    }

	/**
	 * Returns null when nothing is queued, when there is no member (the queue is then left
	 * intact), or when no queued room is found. Otherwise each room found maps to its max
	 * sequence, message count and last message time.
	 */
	public JSONObject drain() {
		JSONObject result = null;
		Set<String> unique = new HashSet<String>();

		try {
			if (!pending.isEmpty()) {
				ChatMember session = getSession().getMember();
				if (session == null) {
					return result;
				}

				while(true) {
					String roomOId = pending.poll();
					if (roomOId == null)
						break;

					// A room id queued twice is written once per drain; ids of rooms missing from
					// storage are consumed and dropped.
					if (unique.add(roomOId)) {
                        ChatRoom room = getStorage().getChatDao().findChat(roomOId, false);
						if (room != null) {
							if (result == null)
								result = new JSONObject();
                            ListEntry entry = new ListEntry();
							entry.setViewIndex(room.getMaxSequence());
							entry.setMenuNumber(room.getMessageCount());
							entry.setData(room.getLastMessageTime());
							result.put(roomOId, entry.toJObject());
						}
					}
				}
			}
		} catch (Exception e) {
			ApiLogger.logException(e);
		}

		return result;
	}

	public void add(String oid) {
		if (!StringHelper.isEmpty(oid))
			pending.add(oid);
	}
	
    public void addAll(JSONObject src) {
        if (src != null && src.length() != 0) {
            Iterator<?> it = src.keys();

            while(it.hasNext()) {
                pending.add((String) it.next());
            }

        }
    }
}
