/*
 * Plain mutable record of one chat message, whose public fields are read and written directly.
 * String fields start as "" rather than null, and getId reports messageId as the entry's id.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

public class ChatEntry implements IEntry{
	public int messageId;
	public int chatId;
	public int status;
	public String text = "";
	public int sendState;
	public int retryCount;
	public String author = "";
	public int version;
	public String mediaUrl = "";
	public String mediaHash = "";
	public String mediaLink = "";
	public int flags = 0;
	public int memberId;
	public int type;
	public int subType;
	public int lastViewId;
	public String senderGuid = "";
	public String guid = "";
	public String nickname = "";
	public String chatName = "";

	@Override
	public int getId() {
		return messageId;
	}

}
