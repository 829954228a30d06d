package com.zenvitor.chat.api_client;

/**
 * Runs the sync tasks: once after a short delay, at once while the caller waits, or repeatedly.
 */
public interface ApiClient {
	void schedule(Runnable task);

	void submit(Runnable task);

	void scheduleRepeating(Runnable task, long delay, long interval);

	void cancel();
}
