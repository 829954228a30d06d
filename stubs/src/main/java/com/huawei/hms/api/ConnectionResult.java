package com.huawei.hms.api;

/**
 * Stand-in for the outside Huawei HMS push SDK (not served by Maven Central): why a client could not connect.
 */
public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

