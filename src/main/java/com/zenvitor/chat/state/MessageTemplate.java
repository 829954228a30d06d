package com.zenvitor.chat.state;

/**
 * Stored message fields that a template message copies as they are.
 */
public interface MessageTemplate {
	int getVersion();

	int getExtraA();

	int getExtraB();

	String getText();

	String getDataJson();
}
