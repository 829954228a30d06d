/*
 * Starts an okhttp request builder that carries the shared User-Agent, then the given headers,
 * skipping entries whose name or value is null.
 */
package com.zenvitor.android.net;

import java.util.Map;

import okhttp3.Request;

/**
 * Starts a request builder that carries the given headers and the shared user agent.
 */
public class RequestFactory {

    public static Request.Builder create(Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        String userAgent = RequestParams.getUserAgent();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces earlier values, so a User-Agent entry in the map overrides
                    // the shared one.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }
}
