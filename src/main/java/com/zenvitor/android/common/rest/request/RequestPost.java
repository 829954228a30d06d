/*
 * Base for JSON POST requests. Subclasses fill the shared body object, which is turned into UTF-8
 * bytes at the moment the request asks for its body.
 */
package com.zenvitor.android.common.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public abstract class RequestPost<T extends ResponseJson> extends RequestJson<T> {
	
	protected JSONObject body = new JSONObject();
	
	@Override
	public final EHttpMethod getMethod() {
		return EHttpMethod.POST;
	}

	@Override
	protected List<NameValuePair> getParams() {
		return null;
	}

	@Override
	public byte[] getBodyBytes() throws UnsupportedEncodingException {
		return this.body.toString().getBytes("utf-8");
	}
}
