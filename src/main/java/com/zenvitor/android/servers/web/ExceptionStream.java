/*
 * Declares a checked exception type that adds no fields or behaviour of its own.
 */
package com.zenvitor.android.servers.web;

public class ExceptionStream extends Exception {
}
