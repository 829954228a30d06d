package com.zenvitor.chat.service;

/**
 * Waits for the session token; ChatSyncService hands it over once a session opens.
 */
public interface PendingItem {
	void onToken(String token);
}
