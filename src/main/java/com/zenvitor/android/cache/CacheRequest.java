/*
 * Immutable holder pairing a cache key, its accompanying value and the listener to notify;
 * DynamicDataCache keeps the latest one and reuses it when rescheduling fetches.
 */
package com.zenvitor.android.cache;

class CacheRequest {
    private final String key;
    private final String value;
    private final CacheListener listener;

    public CacheRequest(String key, String value, CacheListener listener) {
        super();
        this.key = key;
        this.value = value;
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public CacheListener getListener() {
        return listener;
    }
}
