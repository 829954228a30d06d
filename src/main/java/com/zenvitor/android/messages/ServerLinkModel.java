package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.IChatItem;

public class ServerLinkModel extends AdvancedModel {
	private IChatItem link;
	
	public ServerLinkModel(int id) {
		super(id);
	}
	
	/**
	 * Builds a new model with the same id. This is the only way to set the link, since setLink is
	 * private.
	 */
	public ServerLinkModel withLink(IChatItem value) {
		return new ServerLinkModel(getModelId()).setLink(value);
	}	
	
	private ServerLinkModel setLink(IChatItem value) {
		link = value;
		return this;
	}
	
	public IChatItem getLink() {
		return link;
	}
}
