package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem2;

public class ServerUploadModel extends AdvancedModel {
	private ChatItem2 link;
	
	public ServerUploadModel(int id) {
		super(id);
	}
	
	private ServerUploadModel setLink(ChatItem2 value) {
		link = value;
		return this;
	}
	
	public ChatItem2 getLink() {
		return link;
	}
	
	/**
	 * Builds a new model with the same id. This is the only way to set the link, since setLink is
	 * private.
	 */
	public ServerUploadModel withLink(ChatItem2 value) {
		return new ServerUploadModel(getModelId()).setLink(value);
	}
}
