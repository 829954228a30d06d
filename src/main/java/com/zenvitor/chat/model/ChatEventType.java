package com.zenvitor.chat.model;

/**
 * Kind of a chat item or event. language is the code the kind is stored under.
 */
public enum ChatEventType {
	DEFAULT(0),
	TEXT(1),
	STATUS(2),
	CALL(3),
	PHRASEBOOK(4),
	MESSAGE_ADDED(5),
	SEND(6),
	SEND_MESSAGE(7),
	ADD(8),
	PHRASE(9),
	LOCAL(10);

	public final int language;

	ChatEventType(int language) {
		this.language = language;
	}
}
