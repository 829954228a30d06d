/*
 * The overloads and aliases end in one of three writer calls: error, logError or info. Each one
 * reads the field once into a local, so a concurrent setLogger cannot null it between the check
 * and the call.
 */
package com.zenvitor.chat.api_client;

import com.zenvitor.chat.service.ChatLogWriter;

/**
 * Static logging facade of the chat module. Every call is dropped until setLogger supplies a
 * writer.
 */
public class ApiLogger {
	/**
	 * Volatile, so a writer set on one thread is seen by logging calls on others.
	 */
	private static volatile ChatLogWriter logger;

	public static void setLogger(ChatLogWriter writer) {
		logger = writer;
	}

	public static void log(Throwable ex) {
		logError(ex);
	}

	public static void log(String message) {
		logMessage(message);
	}

	public static void log(String message, Throwable ex) {
		ChatLogWriter writer = logger;
		if (writer != null)
			writer.error(message, ex);
	}

	public static void logError(Throwable ex) {
		ChatLogWriter writer = logger;
		if (writer != null)
			writer.logError(ex);
	}

	public static void logException(Throwable ex) {
		logError(ex);
	}

	public static void error(Throwable ex) {
		logError(ex);
	}

	public static void logMessage(String message) {
		ChatLogWriter writer = logger;
		if (writer != null)
			writer.info(message);
	}
}
