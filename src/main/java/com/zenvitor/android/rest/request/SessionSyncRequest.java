/*
 * Builds the JSON POST that updates a running session, sends it to the session update URL from the
 * profile's server config, and parses the reply into a MainPostResponse. Callers fill the body
 * through the setters with chat pieces, obsolete IDs, pending commands and client details. The
 * parse path and the error path both produce a MainPostResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.servers.session.JCommand;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.notification.IChatEntry;
import com.zenvitor.android.rest.response.MainPostResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SessionSyncRequest extends JsonPostRequest<MainPostResponse, ProfileSource>
{
	public SessionSyncRequest(ProfileSource context) {
		super(context);
	}

	protected MainPostResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return MainPostResponse.create(responseCode, headers, body);
	}
		
	@Override
	protected MainPostResponse createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}

	protected MainPostResponse createErrorResponse(int errorCode, String text) {
		return new MainPostResponse(errorCode, text);
	}		

	@Override
	protected Object createWithError(int errorCode, String description) {
		return createErrorResponse(errorCode, description);
	}	

	@Override
	public String getUrl() {
		return getHPContext().getServerConfig().getSessionUrls().getUpdateSessionUrl();
	}
	
	/**
	 * The body has both "o" (a string here) and "os" (an int, set by setOs); in DeviceInfoRequest
	 * "o" holds the origin and "mm" the model, so the same keys mean different things per
	 * endpoint.
	 */
	public void setOperatingSystem(String os) {
		putObject("o", os);
	}
	
	public void setMessageMode(String mode) {
		putObject("mm", mode);
	}
	
	public void setToken(String token) {
		putObject("token", token);
	}
	
	public void setOs(int os) {
		putInt("os", os);
	}
	
	public void setPieces(List<IChatEntry> pieces) {
		putObject("pieces", JsonHelper.toJson(pieces)); 
	}
	
	public void setObsolete(List<Integer> obsolete) {
		// The integers are wrapped as a JSON array; for example, a list of 3 and 7 becomes [3, 7].
		putObject("obsolete", new JSONArray(obsolete));
	}

	public void setCommands(List<JCommand> commands) {
		putObject("commands", JsonHelper.toJson(commands));
	}
	
	public void setPlatform(String platform) {
		putObject("pt", platform);
	}
	
	public void setAppLanguage(String lang) {
		putObject("applng", lang);
	}
	
}
