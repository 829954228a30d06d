package com.zenvitor.chat.service;

/**
 * Reloads the profile's chat data once a session has opened.
 */
public interface ChatRepository {
	void refresh();
}
