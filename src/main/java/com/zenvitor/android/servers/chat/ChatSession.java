/*
 * Declares the operations of one chat session: binding the room and the local profile, reading and
 * writing two MessageItem slots, tracking members, and sending, preparing, cancelling or handling
 * messages and events. Sent ids are marked by string, while sendability and receipt are checked
 * per MessageItem.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

/**
 * One chat's session: its room and members, the last two items exchanged, and the ids of items
 * sent and received.
 */
public interface ChatSession {
	void setCurrentChat(ChatRoom chat);

	ChatRoom getChat();

	void setLocalProfile(ProfileView profile);

	ProfileView findOtherProfile();

	String getTag();

	/**
	 * Each getter here pairs with a setter below, one for each of the two MessageItem slots.
	 */
	MessageItem getPrimaryTransport();

	MessageItem getSecondaryTransport();

	void setPrimaryTransport(MessageItem item);

	void setSecondaryTransport(MessageItem item);

	int getRevisionOrDefault();

	int getAccessLevelOrDefault();

	int getMemberCount();

	void addMember(ProfileView member);

	boolean updateMembers();

	IMessage sendMessage(ChatMessage message);

	void sendNotice(int eventType);

	/**
	 * Same notice as the one-argument overload above, with an extra int ref.
	 */
	void sendNotice(int eventType, int ref);

	void markSent(String id);

	IMessage prepareMessage(IMessage message);

	IMessage handleEvent(ChatEventType eventType, MessageItem reference);

	void cancelMessage(IMessage message);

	boolean isSendable(MessageItem item);

	boolean markReceived(MessageItem item);

	boolean isReceived(MessageItem item);
}
