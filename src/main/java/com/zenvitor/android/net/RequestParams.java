package com.zenvitor.android.net;

/**
 * Header or form field names and values, kept in the order they were put. The user agent is shared by every
 * request.
 */
public class RequestParams extends CommonParams {
    private static String userAgent;

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public void addHeader(String key, String value) {
        put(key, value);
    }

    public void addAll(RequestParams other) {
        if (other != null) {
            putAll(other);
        }
    }
}
