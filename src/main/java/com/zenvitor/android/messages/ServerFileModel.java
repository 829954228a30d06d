package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem2;

public class ServerFileModel extends AdvancedModel {
	private ChatItem2 link;
	
	public ServerFileModel(int id) {
		super(id);
	}
	
	private ServerFileModel setLink(ChatItem2 value) {
		link = value;
		return this;
	}
	
	public ChatItem2 getLink() {
		return link;
	}
	
	/**
	 * Builds a new model with the same id. This is the only way to set the link.
	 */
	public ServerFileModel withLink(ChatItem2 value) {
		return new ServerFileModel(getModelId()).setLink(value);
	}
}
