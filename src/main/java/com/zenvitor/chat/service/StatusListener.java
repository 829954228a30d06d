package com.zenvitor.chat.service;

/**
 * Receives status changes: a tag, a text and a value.
 */
public interface StatusListener {
	void onStatus(String tag, String text, int duration);
}
