package com.zenvitor.android.servers.chat;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.service.ChatDatabase;

/**
 * The app's side of the chat service's error reports: errors from opening a session go to
 * ChatErrorHandler.onError, errors from polling to its onDisconnect.
 */
public class LocalChatDatabase extends ProfileHolder implements ChatDatabase {
	private final ChatErrorHandler errorHandler;

	public LocalChatDatabase(ProfileContext profile) {
		super(profile);
		errorHandler = new ChatErrorHandler(profile);
	}

	@Override
	public void reportSyncError(int errorCode) {
		errorHandler.onError(errorCode);
	}

	@Override
	public void reportPollError(int errorCode) {
		errorHandler.onDisconnect(errorCode);
	}
}
