package com.huawei.hms.support.api.client;

/**
 * Stand-in for the outside Huawei HMS push SDK (not served by Maven Central): receives the result of a call.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}

