package com.zenvitor.android.common.rest;

/**
 * A name and its value, as sent in a query string, form body or header.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
