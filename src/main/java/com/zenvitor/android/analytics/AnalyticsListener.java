/*
 * Receives categorized events with a log panel id, plus readiness, start and stop notices.
 */
package com.zenvitor.android.analytics;

public interface AnalyticsListener {
    void onEvent(String category, String action, String label, String value, int logPanelMsgId);
    boolean isReady();
    void onStarted();
    void onStopped();
}
