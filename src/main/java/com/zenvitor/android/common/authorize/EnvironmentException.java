package com.zenvitor.android.common.authorize;

/**
 * The device or application environment does not allow the authorization step to go on.
 */
public class EnvironmentException extends Exception {

	public EnvironmentException(String message) {
		super(message);
	}

	public EnvironmentException(String message, Throwable cause) {
		super(message, cause);
	}
}
