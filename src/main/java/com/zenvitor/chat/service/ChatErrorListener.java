package com.zenvitor.chat.service;

/**
 * Receives the chat service's error codes and the status a closed connection reports.
 */
public interface ChatErrorListener {
	void onError(int code);

	void onDisconnect(int closeStatus);
}
