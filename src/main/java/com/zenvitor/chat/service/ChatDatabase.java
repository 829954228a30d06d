package com.zenvitor.chat.service;

/**
 * Records the errors that stop chat syncing: from opening a session and from polling.
 */
public interface ChatDatabase {
	void reportSyncError(int errorCode);

	void reportPollError(int errorCode);
}
