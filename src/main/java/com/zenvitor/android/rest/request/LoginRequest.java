/*
 * GET request to the account config's has-account URL. It sends the user identifier, an optional
 * password hash and a method value detected from the identifier, and wraps the reply in an
 * AccountStatusResponse.
 */
package com.zenvitor.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.rest.InputTypeUtils;
import com.zenvitor.android.rest.response.AccountStatusResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginRequest extends GetRequest {
	private final String userIdentifier;
	private final String passHash;

	@Override
	protected Object createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, responseHeaders, data);
	}
	
	public LoginRequest(AccessSource source, String userIdentifier, String passHash){
		super(source);
		this.userIdentifier = userIdentifier;
		this.passHash = passHash;
	}

	@Override
	public String getUrl() {
		return getHPContext().getAccountConfig().getHasAccountUrl();
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		addParameter(result, "userIdentifier", userIdentifier);
		// TextUtils.isEmpty is true for both null and an empty string. In either case passHash is
		// left out entirely, and the request carries only the identifier and the method.
		if (!TextUtils.isEmpty(passHash))
			addParameter(result, "passHash", passHash);
		// The method value is derived from the identifier itself by InputTypeUtils, so it changes
		// with whatever form the identifier takes.
		addParameter(result, "method", InputTypeUtils.detectInputType(userIdentifier));
		return result;
	}

	protected AccountStatusResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
		return new AccountStatusResponse(statusCode, responseHeaders, data);
	}
}
