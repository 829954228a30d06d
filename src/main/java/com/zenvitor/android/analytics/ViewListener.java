/*
 * Callbacks for delivering an AnalyticsInfo item, an error message, and show/hide notices.
 */
package com.zenvitor.android.analytics;

public interface ViewListener {
    void onItem(AnalyticsInfo list);
    void onError(String message);
    void onShow();
    void onHide();
}
