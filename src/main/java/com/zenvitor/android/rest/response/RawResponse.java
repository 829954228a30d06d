/*
 * Carries a status code and raw bytes through Response without parsing; the protected constructor
 * is reached through create.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.Response;

public class RawResponse extends Response {

	protected RawResponse(int code, byte[] body) {
		super(code, body);
	}
	
	public static RawResponse create(int code, byte[] body) {
		return new RawResponse(code, body);
	}
}
