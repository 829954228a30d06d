/*
 * Read-only accessors for an item's name, language and code strings.
 */
package com.zenvitor.android.analytics;

public interface AnalyticsInfo {
    String getName();
    String getLanguage();
    String getCode();
}
