package com.zenvitor.chat.service;

/**
 * Extras keys and flag bits of message and chat update notices.
 */
public interface MessageKeys extends ChatHandler {
	String getChatTypeKey();

	String getWhatKey();

	String getMessageUpdatesKey();

	String getChatIdKey();

	String getTagKey();

	String getStateKey();

	String getEventKey();

	int getNewMessageFlag();

	int getEditedMessageFlag();

	int getDeletedMessageFlag();

	int getReadMessageFlag();

	int getChatCreatedFlag();

	int getChatDeletedFlag();

	int getChatUpdatedFlag();

	int getChatStateFlag();
}
