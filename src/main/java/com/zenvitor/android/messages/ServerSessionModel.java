package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem2;

public class ServerSessionModel extends AdvancedModel {
	private ChatItem2 link;
	
	public ServerSessionModel(int id) {
		super(id);
	}
	
	private ServerSessionModel setLink(ChatItem2 value) {
		link = value;
		return this;
	}
	
	public ChatItem2 getLink() {
		return link;
	}
	
	/**
	 * Builds a new model with the same id and leaves this one unchanged. The link can only be set
	 * this way.
	 */
	public ServerSessionModel withLink(ChatItem2 value) {
		return new ServerSessionModel(getModelId()).setLink(value);
	}
}
