package com.zenvitor.android.net;

/**
 * How a request uses the response cache.
 */
public enum RequestMode {
    DEFAULT,
    NO_CACHE,
    FIRST_CACHE_THEN_REQUEST
}
