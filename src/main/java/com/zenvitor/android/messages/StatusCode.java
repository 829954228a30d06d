/*
 * A fixed set of negative status codes exposed as shared constants. The constructor is private, so
 * these four are the only instances and can be compared by identity.
 */
package com.zenvitor.android.messages;

public class StatusCode {
	public static final StatusCode NOT_FOUND = new StatusCode(-10);
	public static final StatusCode TIMEOUT = new StatusCode(-11);
	public static final StatusCode CANCELLED = new StatusCode(-12);
	public static final StatusCode OFFLINE = new StatusCode(-13);

	private final int code;

	private StatusCode(int c) {
		code = c;
	}

	public int getCode() {
		return code;
	}
}
