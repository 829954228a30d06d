package com.zenvitor.chat.service.summary;

/**
 * A user report ready to go out. send() delivers it on the caller's thread and returns the text to
 * show; run() delivers it from an executor. The chat token goes in as the client type.
 */
public interface Report extends Runnable {
	String send();

	void setClientType(String clientType);
}
