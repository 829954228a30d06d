/*
 * A read-only view of a chat room's fields that ChatRoom implements: the counters, texts and flags
 * it keeps, plus setServerId, the only setter. In ChatRoom, getId returns the value that
 * setServerId stores.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public interface IChatInfo extends IEntry {
	public int getFlags() ;
	public String getSubject();
	public String getPreviewText();
	public String getPreviewSender();
	public String getLastAction();
	public int getAccessLevel();
	public int getLastTimestamp();
	public int getMaxSequence();
	public int getType();
	public String getCreatorGuid();
	public String getName();
	public String getTopic();
	public int getUnreadCount();
	public int getMemberCount();
	public int getRevision();
	public int getLastMessageIndex();
	public int getMessageCount();
	public String getLastMessageText();
	public String getLastMessageTime();
	public String getImageUrl();
	public String getLastMessage();
	public int getState();
	public void setServerId(int value);
}
