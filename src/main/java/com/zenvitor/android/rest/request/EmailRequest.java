/*
 * Sends a GET to the account reset-password URL with the user's email as the email parameter, and
 * parses the reply into a BasicJsonResponse.
 */
package com.zenvitor.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.rest.response.BasicJsonResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EmailRequest extends GetRequest
{
	private String email;
	
	/**
	 * The email is stored as given; it is checked only when the parameters are built.
	 */
	public EmailRequest(AccessSource sessionSource, String email) {
		super(sessionSource);
		this.email = email;
	}

	protected BasicJsonResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return BasicJsonResponse.create(responseCode, headers, body);
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}

	@Override
	public String getUrl() {
		return getHPContext().getAccountConfig().getResetPasswordUrl();
	}
	
	@Override
	protected List<NameValuePair> getParameters() 
	{
		// A fresh list is built on each call; when email is null or empty the list stays empty and
		// the request goes out with no parameters.
		List<NameValuePair> params = new ArrayList<>();
		
		//obtain parameters for the request
		if (!TextUtils.isEmpty(email))
			addParameter(params, "email", email);
		
		return params;
	}
}
