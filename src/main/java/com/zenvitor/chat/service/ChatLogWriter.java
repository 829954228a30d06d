/*
 * Logger that extends ILogWriter with logError and redeclares its error method.
 */
package com.zenvitor.chat.service;

import com.zenvitor.android.common.log.ILogWriter;

public interface ChatLogWriter extends ILogWriter {
    void logError(Throwable ex);

    @Override
    void error(String message, Throwable ex);
}
