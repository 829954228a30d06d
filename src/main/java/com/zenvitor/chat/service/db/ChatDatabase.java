package com.zenvitor.chat.service.db;

/**
 * The chat tables of one profile, plus the member lookups.
 */
public interface ChatDatabase {
	ChatStorage getChatStorage();

	ChatDao getChatDao();

	ParticipantDao getParticipantDao();

	MessageDao getMessageDao();

	MessageDeleteDao getMessageDeleteDao();
}
