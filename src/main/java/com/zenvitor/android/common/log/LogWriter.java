/*
 * Static logging facade that routes every call through one private instance to a pluggable
 * ILogWriter. Until setWriter supplies a writer, or after it is given null, all messages are
 * dropped.
 */
package com.zenvitor.android.common.log;

public class LogWriter implements ILogWriter {
	/**
	 * Conditional logging at info level; the boolean overload of logDebug below does the same at
	 * debug level.
	 */
	public static void logIf(boolean needLog, String message) {
		if (!needLog)
			return;
		 instance.info(message);
	}

	public static void setWriter(ILogWriter writer){
		instance.assignWriter(writer);
	}

	/**
	 * Exceptions are passed on at error level with no message text.
	 */
	public static void logException (Throwable ex){
		instance.reportException(ex);
	}
	
	public static void logError(String message, Throwable ex){
		instance.error(message, ex);
	}

	public static void logInfo(String message){
		instance.info(message);
	}

	public static void logDebug(String message) {
		instance.debug(message);
	}

	public static void logDebug(boolean needLog, String message) {
		if (needLog)
			logDebug(message);
	}

	public static void error(Throwable ex) {
		logException(ex);
	}

	//region implementation
	private static final LogWriter instance = new LogWriter();
	private ILogWriter writer;

	private void assignWriter(ILogWriter writer){
		this.writer = writer;
	}

	public void reportException (Throwable ex) {
		error("", ex);
	}

	@Override
	public void error(String message, Throwable ex) {
		if (writer != null)
			writer.error(message, ex);
	}

	@Override
	public void info(String message) {
		if (writer != null)
			writer.info(message);
	}

	@Override
	public void debug(String message) {
		if (writer != null)
			writer.debug(message);
	}
	//endregion
}
