/*
 * Callbacks through which a crawler reports start, finish, errors and log lines.
 */
package com.zenvitor.android.phrasebook;

public interface CrawlListener {
    void onError(String description);
    void onFinished();
    void onStarted();
    void onLog(String text);
}
