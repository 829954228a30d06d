/*
 * GETs the country configuration from the CDN config chosen by `serverType`, passing the language
 * "lng" and a revision "rev" as query parameters. The parameter list is built once in the
 * constructor and returned as-is, and the reply is parsed into an `ArrayResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.rest.response.ArrayResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetServerConfigRequest extends GetRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}
	
	private final boolean serverType;
	private final List<NameValuePair> parameters;
	
	public GetServerConfigRequest(ProfileSource context, String lang, boolean serverType) {
		super(context);
		this.serverType = serverType;
		this.parameters = new ArrayList<NameValuePair>();
		addParameter(parameters, "lng", lang);
		// The revision is read from `AppConfig` at construction time, so a later change is not
		// seen by this request.
		addParameter(parameters, "rev", AppConfig.instance.getCdnRevCat());
	}

	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getCdnConfig(serverType).getCountryUrl();
	}
	
	@Override
	protected List<NameValuePair> getParameters() {
		// The same list instance is returned on every call, so entries added to it later stay for
		// all uses.
		return parameters;
	}
	
	protected ArrayResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new ArrayResponse(status, headers, body);
	}
}
