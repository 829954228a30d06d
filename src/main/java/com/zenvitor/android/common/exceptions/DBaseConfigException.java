/*
 * Unchecked database configuration error, built from a message or a cause, that callers need not
 * declare.
 */
package com.zenvitor.android.common.exceptions;

public class DBaseConfigException extends RuntimeException {
	public DBaseConfigException(String message) {
		super(message);
	}
	
	public DBaseConfigException(Throwable tw) {
		super(tw);
	}
}
