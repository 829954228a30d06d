/*
 * Posts a token to close the current session, either by logging out or by just ending the session,
 * and parses the reply into a BasicPostResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.config.DeviceUrls;
import com.zenvitor.android.rest.response.BasicPostResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TokenRequest extends JsonPostRequest
{
	private final boolean secure;
	
	public TokenRequest(ProfileSource context, boolean secure) {
		super(context);
		this.secure = secure;
	}

	protected BasicPostResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return BasicPostResponse.create(responseCode, headers, body);
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}
	
	@Override
	public String getUrl() {
		DeviceUrls urls = ((ProfileSource) getHPContext()).getServerConfig().getSessionUrls();
		// When secure is true the request goes to the logout URL, and when it is false to the
		// end-session URL; both come from the session URLs in the server config.
		return secure ? urls.getLogoutUrl() : urls.getEndSessionUrl();
	}
	
	public void setToken(String token) {
		putObject("token", token);
	}
	
}
