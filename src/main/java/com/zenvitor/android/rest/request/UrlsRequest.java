/*
 * JSON POST to the chat index URL with method=geturls in the query string. The constructor fills
 * the body with type, ref and lng from its arguments, and the reply bytes are parsed by
 * UrlResponse.create.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.UrlResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UrlsRequest extends JsonPostRequest {
	@Override
	protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, responseHeaders, data);
	}
	
	public UrlsRequest(ProfileSource profileSource, String hash_Version, int Type, String LogLang) throws JSONException {
		super(profileSource);
		putInt("type", Type);
		// The hash_Version argument is sent under the key "ref", not under a name matching the
		// parameter.
		putObject("ref", hash_Version);
		putObject("lng", LogLang);
	}

	@Override
	public String getUrl() {
		return ((ProfileSource)getHPContext()).getChatConfig().getIndexUrl();
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		addParameter(result, "method", "geturls");
		return result;
	}
	
	protected UrlResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
		// Only the status code and body go to UrlResponse.create; the response headers are dropped
		// here.
		return UrlResponse.create(statusCode, data);
	}
}
