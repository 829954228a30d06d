/*
 * The HTTP methods requests send; each constant's name is the method sent.
 */
package com.zenvitor.android.common.rest;

public enum EHttpMethod {
    GET,
    POST
}
