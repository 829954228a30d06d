package com.zenvitor.chat.service;

/**
 * Told about chat events that concern another module, such as a changed moments count.
 */
public interface ChatModuleListener {
	void onChatEvent(int eventType);
}
