/*
 * Stores a status code and an unparsed byte body on the base Response; create is the public
 * factory.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.Response;

public class BinaryResponse extends Response {
	protected BinaryResponse(int code, byte[] body) {
		super(code, body);
	}
	
	public static BinaryResponse create(int code, byte[] body) {
		return new BinaryResponse(code, body);
	}
}
