package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem2;

public class ServerModel extends AdvancedModel {
	private ChatItem2 server;

	public ServerModel(int id) {
		super(id);
	}

	/**
	 * Returns a new model with the same id. This instance keeps its own server.
	 */
	public ServerModel withServer(ChatItem2 server) {
		return new ServerModel(getId()).setServer(server);
	}

	private ServerModel setServer(ChatItem2 server) {
		this.server = server;
		return this;
	}

	public ChatItem2 getServer() {
		return server;
	}
}
