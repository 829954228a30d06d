package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem2;

public class ServerLinkModel extends AdvancedModel {
	private ChatItem2 link;
	
	public ServerLinkModel(int id) {
		super(id);
	}
	
	/**
	 * Builds a new model with the same id. This is the only way to set the link, since setLink is
	 * private.
	 */
	public ServerLinkModel withLink(ChatItem2 value) {
		return new ServerLinkModel(getModelId()).setLink(value);
	}	
	
	private ServerLinkModel setLink(ChatItem2 value) {
		link = value;
		return this;
	}
	
	public ChatItem2 getLink() {
		return link;
	}
}
