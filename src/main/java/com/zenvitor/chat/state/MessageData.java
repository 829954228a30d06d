/*
 * Mutable holder for an outgoing message's type, text, flags, sender, recipients and reply;
 * language starts as "en", version as 1 and recipients as an empty list.
 */
package com.zenvitor.chat.state;

import com.zenvitor.chat.service.ChatMember;

import java.util.ArrayList;
import java.util.List;

public class MessageData
{
	public int type;
	public int flags;
	public String text;
	public String language = "en";
	public ChatMember sender;
	public List<ChatMember> recipients = new ArrayList<ChatMember>();
	public ChatSyncState reply;
	public int version = 1;
	
	public MessageData(int type, String text, int flags)
	{
		this.type = type;
		this.text = text;
		this.flags = flags;
	}
	
	public MessageData(int type, String text)
	{
		this(type, text, 0);
	}
}
