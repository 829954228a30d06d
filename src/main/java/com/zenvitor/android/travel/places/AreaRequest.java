/*
 * Base for GET requests to the server's "GetArea" action, which return lists of areas. The
 * constructor captures the server URL, auth token and user id from the context. Subclasses choose
 * the flag, set the parent id and optional names, and parse the body into their own response type.
 * computeSignature has to be called before the parameters are built. createResponse hands every
 * reply to the subclass parser.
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

public abstract class AreaRequest<T extends DataResponse> extends GetRequest{
	
	@Override
	protected Object createResponse(int pHttpStatus, Map pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		// The raw header map is passed unchecked to the typed parseResponse signature.
		return parseResponse(pHttpStatus, pHeaders, pBody);
	}
	
	private final ProfileContext profile;
	private final String serverUrl;
	private final String localLanguage;
	private final String authToken;
	private final String userId;
	private final int flag;
	/**
	 * Stays null until computeSignature runs, and getParameters sends whatever it holds at that
	 * point.
	 */
	private String signature;
	
	/**
	 * Package-private so that subclass constructors and setters in this package can fill them;
	 * getParameters sends each one only when it is non-empty.
	 */
	String areaId;
	String countryName;
	String provinceName;
	String cityName;
	
	AreaRequest(ProfileContext pProfile, String pLocalLanguage, int pFlag) {
		super(pProfile.getLanguageTools());
		profile = pProfile;
		// Requires the context to be a ProfileSource, or the cast throws. The URL, token and user
		// id are read once here, so later changes do not reach an existing request.
		serverUrl = ((ProfileSource) getHPContext()).getSettings().getSocialUrls().getInterfaceUrl();
		localLanguage = pLocalLanguage;
		authToken = ((ProfileSource) getHPContext()).getAuthToken();
		userId = ((ProfileSource) getHPContext()).getUserId();
		flag = pFlag;
	}

	protected ProfileContext getProfile(){
		return profile;
	}
	
	public void computeSignature() throws Exception {
		Md5Hasher md5Hasher = new Md5Hasher();
		// Plain concatenation with no separators. For example, URL "U", token "T" and user "7"
		// hash the text "UGetAreaT7".
		String message = serverUrl + "GetArea" + authToken + userId;
		signature = md5Hasher.hashString(message);
	}
	
	@Override
	public String getUrl() {
		return serverUrl;
	}
	
	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("signature", signature));
		params.add(new BasicNameValuePair("action", "GetArea"));
        params.add(new BasicNameValuePair("AuthToken", authToken));
        params.add(new BasicNameValuePair("UserId", userId));
        // Sent as a decimal string, so 0x08 becomes "8".
        params.add(new BasicNameValuePair("flag", String.valueOf(flag)));
        params.add(new BasicNameValuePair("LocalLanguage", localLanguage));
        
        // The optional filters come after the fixed parameters and are left out when null or
        // empty.
        if (!TextUtils.isEmpty(areaId))
        	params.add(new BasicNameValuePair("id", areaId));
        if (!TextUtils.isEmpty(countryName))
        	params.add(new BasicNameValuePair("country", countryName));
        if (!TextUtils.isEmpty(provinceName))
        	params.add(new BasicNameValuePair("province", provinceName));
        if (!TextUtils.isEmpty(cityName))
        	params.add(new BasicNameValuePair("city", cityName));
		return params;
	}

   @Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = super.getHeaders();
		// Adds whatever addBundleIDAlternative supplies to the inherited headers.
		addBundleIDAlternative(headers);
		return headers;
	}
	
	protected abstract T parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException;
	
}
