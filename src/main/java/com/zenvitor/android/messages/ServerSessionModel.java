package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.IChatItem;

public class ServerSessionModel extends AdvancedModel {
	private IChatItem link;
	
	public ServerSessionModel(int id) {
		super(id);
	}
	
	private ServerSessionModel setLink(IChatItem value) {
		link = value;
		return this;
	}
	
	public IChatItem getLink() {
		return link;
	}
	
	/**
	 * Builds a new model with the same id and leaves this one unchanged. The link can only be set
	 * this way.
	 */
	public ServerSessionModel withLink(IChatItem value) {
		return new ServerSessionModel(getModelId()).setLink(value);
	}
}
