/*
 * Checked database exception, created bare or wrapping a cause, which callers must catch or
 * declare.
 */
package com.zenvitor.android.common.exceptions;

public class DBaseException extends Exception {

	public DBaseException(Throwable tw){
		super(tw);
	}

	public DBaseException() {
		super();
	}
}
