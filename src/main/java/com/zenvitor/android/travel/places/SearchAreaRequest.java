/*
 * Builds the signed GET request for an area search and turns its reply into an AreaSearchResponse.
 * The constructor reads the endpoint URL, token and user id from the context. sign must run before
 * the parameters are built, because getParameters sends whatever signature holds at that moment.
 * Optional country, province and city filters are set by chaining and sent only when non-empty,
 * and the keywords travel on to the response so it can report them.
 */
package com.zenvitor.android.travel.places;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.Md5Hasher;
import com.zenvitor.android.rest.request.GetRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchAreaRequest extends GetRequest {
	
	private final ProfileContext profile;
	private final String url;
	private final String userId;
	private final String authToken;
	private final String keywords;
	private final String language;
	private String signature;
	private String country;
	private String province;
	private String city;
	
	/**
	 * getHPContext must be a ProfileSource or the casts throw ClassCastException; URL, token and
	 * user id are captured once here, so later changes in the context don't reach this request.
	 */
	public SearchAreaRequest(ProfileContext profile, String localLanguage, String keywords) {
		super(profile.getLanguageTools());
		this.profile = profile;
		url = ((ProfileSource)getHPContext()).getServerSettings().getSocialUrls().getInterfaceUrl();
		this.keywords = keywords;
		language = localLanguage;
		authToken = ((ProfileSource)getHPContext()).getAuthToken();
		userId = ((ProfileSource)getHPContext()).getUserId();
	}
	
	// The signature is a hash over the URL, the action name and the credentials.
	public void sign() throws Exception {
		Md5Hasher hashMd5 = new Md5Hasher();
		// Example: URL u, token t and user id n are hashed as the single string u + "SearchArea" +
		// t + n, in that order; keywords and filters are not part of it, so changing them needs no
		// new signature.
		signature = hashMd5.hashString(this.url + "SearchArea" + authToken + userId);   
	}
	
	@Override
	public String getUrl() {
		return this.url;
	}
	
	/**
	 * Returns this so filters can be chained after construction; calling it again replaces the
	 * earlier value.
	 */
	public SearchAreaRequest setCountry(String country) {
		this.country = country;
		return this;
	}

	public SearchAreaRequest setProvince(String province) {
		this.province = province;
		return this;
	}

	public SearchAreaRequest setCity(String city) {
		this.city = city;
		return this;
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("signature", signature));
		parameters.add(new BasicNameValuePair("action", "SearchArea"));
		parameters.add(new BasicNameValuePair("AuthToken", authToken));
		parameters.add(new BasicNameValuePair("UserId", userId));
		parameters.add(new BasicNameValuePair("LocalLanguage", language));
		parameters.add(new BasicNameValuePair("keywords", keywords));
		// TextUtils.isEmpty is true for null and empty strings, so unset filters are left out of
		// the query entirely.
		if(!TextUtils.isEmpty(country))
			parameters.add(new BasicNameValuePair("country", country));
		if(!TextUtils.isEmpty(province))
			parameters.add(new BasicNameValuePair("province", province));
		if(!TextUtils.isEmpty(city))
			parameters.add(new BasicNameValuePair("city", city));
		return parameters;
	}
	
	@Override
	public List<NameValuePair> getHeaders() {
		// The base header list is extended in place with the bundle id entry and then returned.
		List<NameValuePair> headers = super.getHeaders();
		addBundleIDAlternative(headers);
		return headers;
	}
	
	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return buildResponse(statusCode, headers, body);
	}
	
	protected AreaSearchResponse buildResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new AreaSearchResponse(profile, keywords, statusCode, headers, body);
	}
}
