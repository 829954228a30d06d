/*
 * Holds an IChatItem alongside an AdvancedModel id. withServer leaves this instance untouched and
 * returns a new model with the same id and the given server.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.IChatItem;

public class ServerModel extends AdvancedModel {
	private IChatItem server;

	public ServerModel(int id) {
		super(id);
	}

	public ServerModel withServer(IChatItem server) {
		return new ServerModel(getId()).setServer(server);
	}

	private ServerModel setServer(IChatItem server) {
		this.server = server;
		return this;
	}

	public IChatItem getServer() {
		return server;
	}
}
