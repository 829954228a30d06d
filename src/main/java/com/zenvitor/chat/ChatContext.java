/*
 * Keeps the owning ChatService and forwards storage and handler lookups to it, so subclasses reach
 * both through the owner.
 */
package com.zenvitor.chat;

import com.zenvitor.chat.service.ChatHandler;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.db.ChatDatabase;

public class ChatContext {
	private ChatService owner;
	public ChatContext(ChatService owner){
		this.owner = owner;
	}

	public ChatService getOwner(){
		return this.owner;
	}

	protected ChatDatabase getStorage(){
		return owner.getStorage();
	}

	protected ChatHandler getHandler(){
		return owner.getHandler();
	}
}
