/*
 * POSTs the "ClearTravelProfileExternal" action with a signature, auth token and user id, and
 * parses the reply as AuthStatusResponse. Unlike AreaRequest, the signature is computed in the
 * constructor. No separate call is needed, but a hashing failure is thrown from construction. The
 * URL, token and user id are read once from the context, which must be a ProfileSource.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.Md5Hasher;
import com.zenvitor.android.rest.request.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ClearProfileRequest extends JsonPostRequest{

	private final String serverUrl;
	private final String authToken;
	private final String userId;
	private final String signature;
	
	@Override
	protected Object createResponse(int pHttpStatus, Map pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return parseResponse(pHttpStatus, pHeaders, pBody);
	}
	
	public ClearProfileRequest(ProfileSource pProfileSource) throws Exception {
		super(pProfileSource);
		serverUrl = ((ProfileSource) getHPContext()).getSettings().getSocialUrls().getInterfaceUrl();
		authToken = ((ProfileSource) getHPContext()).getAuthToken();
		userId = ((ProfileSource) getHPContext()).getUserId();
		// MD5 of the URL, the action name, the token and the user id joined with no separators,
		// the same scheme GetArea uses.
		signature = new Md5Hasher().hashString(serverUrl + "ClearTravelProfileExternal" + authToken + userId);
	}

	@Override
	public String getUrl() {
		return serverUrl;
	}
	
	protected AuthStatusResponse parseResponse(int pHttpStatus, Map<String, List<String>> pHeaders, byte[] pBody) throws UnsupportedEncodingException, JSONException {
		return AuthStatusResponse.fromResponse(pHttpStatus, pHeaders, pBody);
	}
	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        // All four parameters are always added; addParameter from the base request decides how
        // each one is encoded.
        addParameter(params, "action", "ClearTravelProfileExternal");
        addParameter(params, "signature", signature);
        addParameter(params, "AuthToken", authToken);
        addParameter(params, "UserId", userId);
        return params;
	}
	
}
