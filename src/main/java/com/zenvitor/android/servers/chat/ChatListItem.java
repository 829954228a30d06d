package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.chat.state.ChatRoom;

import java.util.Date;

/**
 * One row of the chat list: a chat, or a group of rows such as NewItemsSession.
 */
public interface ChatListItem extends ChatEntry {
	ChatRoom getChat();

	ProfileView getOwner();

	int countNew();

	int getUnreadCount();

	boolean isMuted();

	boolean isLocked();

	boolean isPinned();

	boolean isVisible();

	int getPosition();

	String getSubtitle();

	int compareWith(ChatListItem item);

	Date getDate();

	void onStatusChanged(RemoteFileListener listener);

	void onStatusCleared(RemoteFileListener listener);

	void refresh();
}
