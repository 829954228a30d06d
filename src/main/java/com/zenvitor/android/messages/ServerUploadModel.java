package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.IChatItem;

public class ServerUploadModel extends AdvancedModel {
	private IChatItem link;
	
	public ServerUploadModel(int id) {
		super(id);
	}
	
	private ServerUploadModel setLink(IChatItem value) {
		link = value;
		return this;
	}
	
	public IChatItem getLink() {
		return link;
	}
	
	/**
	 * Builds a new model with the same id. This is the only way to set the link, since setLink is
	 * private.
	 */
	public ServerUploadModel withLink(IChatItem value) {
		return new ServerUploadModel(getModelId()).setLink(value);
	}
}
