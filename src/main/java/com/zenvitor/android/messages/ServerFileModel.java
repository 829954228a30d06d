/*
 * Wraps one IChatItem as a list model. withLink gives a new instance with the same model id and
 * the link set. getLink returns null on a model not built through withLink.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.IChatItem;

public class ServerFileModel extends AdvancedModel {
	private IChatItem link;
	
	public ServerFileModel(int id) {
		super(id);
	}
	
	private ServerFileModel setLink(IChatItem value) {
		link = value;
		return this;
	}
	
	public IChatItem getLink() {
		return link;
	}
	
	public ServerFileModel withLink(IChatItem value) {
		return new ServerFileModel(getModelId()).setLink(value);
	}
}
