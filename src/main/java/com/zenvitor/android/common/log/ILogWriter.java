/*
 * Sink contract for info, debug and error log messages.
 */
package com.zenvitor.android.common.log;

public interface ILogWriter {

    void info(String message);

    void error(String message, Throwable ex);

    void debug(String message);
}
