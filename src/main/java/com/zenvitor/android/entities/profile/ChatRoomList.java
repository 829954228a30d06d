package com.zenvitor.android.entities.profile;

import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IChatInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The profile's chat rooms as the chat lists change them, through the chat client's manager.
 * A chat that leaves the list is removed with its local rows and its room is closed; archived
 * and ignored chats are only flagged.
 */
public class ChatRoomList {
	private final ProfileContext profile;

	ChatRoomList(ProfileContext profile) {
		this.profile = profile;
	}

	private ChatManager getManager() {
		return profile.getChatClient().getComponents();
	}

	public void leaveChat(String chatKey) {
		getManager().removeChats(Collections.singletonList(chatKey));
	}

	/**
	 * Only false changes anything: the chat leaves the list.
	 */
	public void setChatVisible(String chatKey, boolean visible) {
		if (!visible)
			leaveChat(chatKey);
	}

	/**
	 * Flags the chat muted ("ignore"), as the chat list does. An id with no stored chat does nothing.
	 */
	public void hideChat(int chatId, boolean visible) {
		ChatRoom room = getManager().getDatabase().getChatDao().getChatById(chatId);
		if (room != null)
			getManager().setMuted(room.getName(), visible);
	}

	/**
	 * Flags the chat pinned ("archive"), as the chat list does. An id with no stored chat does nothing.
	 */
	public void archiveChat(int chatId, boolean visible) {
		ChatRoom room = getManager().getDatabase().getChatDao().getChatById(chatId);
		if (room != null)
			getManager().setPinned(room.getName(), visible);
	}

	/**
	 * The stored chats the given user takes part in.
	 */
	public List<IChatInfo> getChats(String userId) {
		return new ArrayList<IChatInfo>(getManager().findChats(userId));
	}
}
