package com.zenvitor.android.common.rest;

/**
 * Marks a value that may be sent as a request parameter.
 */
public interface IRequestParameter {
    /**
     * The numeric code sent for the value; types that carry no code do not support it.
     */
    default int getValue() {
        throw new UnsupportedOperationException(getClass().getName() + " has no numeric value");
    }
}
