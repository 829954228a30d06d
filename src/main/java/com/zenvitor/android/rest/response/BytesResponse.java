/*
 * Passes a status code and byte body to Response with no parsing; callers get instances from
 * create.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.Response;

public class BytesResponse extends Response {
	protected BytesResponse(int code, byte[] body) {
		super(code, body);
	}
	
	public static BytesResponse create(int code, byte[] body) {
		return new BytesResponse(code, body);
	}
}
