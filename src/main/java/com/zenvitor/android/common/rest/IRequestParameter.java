package com.zenvitor.android.common.rest;

/**
 * Marks a value that may be sent as a request parameter.
 */
public interface IRequestParameter {
}
