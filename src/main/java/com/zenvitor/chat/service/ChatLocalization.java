package com.zenvitor.chat.service;

/**
 * Languages, texts and identity of the current profile as the chat module needs them.
 */
public interface ChatLocalization {
	String getDefaultLanguage();

	String getCurrentLanguage();

	String getReportSendingText();

	String getDeviceId();

	String getGuid();
}
