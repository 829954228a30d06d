package com.zenvitor.chat.service;

/**
 * Builds media URLs and serves as the text cipher of the chat module.
 */
public interface UrlResolver extends BillId {
	String getUserMediaUrl(String filename);

	String getChatMediaUrl(String filename);

	String getEncodedUrl(String filename);
}
