/*
 * Base for GET requests made for a signed-in profile: it adds the device ID and the profile's
 * Authorization value to the inherited headers, so subclasses supply only a URL and parsing.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.controller.ProfileSource;

import java.util.List;

public abstract class AuthorizedRequest<T extends ResponseJson> extends GetRequest<T, ProfileSource>
{
	public AuthorizedRequest(ProfileSource context) {
		super(context);
	}
	
	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = super.getHeaders();
		
		addDeviceID(headers);
		addParameter(headers, "Authorization", getHPContext().getAuthorization());
		return headers;
	}
}
