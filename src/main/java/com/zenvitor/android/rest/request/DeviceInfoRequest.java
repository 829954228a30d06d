/*
 * Builds the JSON POST that starts a session. Callers fill body keys through the setters, the
 * request goes to the session start URL with an EndpointID header, and the reply is parsed into a
 * ConfigResponse. The class generics fix the context to ProfileSource, so getHPContext needs no
 * cast here. The success path (createResponse to parseResponse) and the error path
 * (createWithError to createErrorResponse) both yield a ConfigResponse, so callers can handle
 * either outcome the same way.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.ConfigResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DeviceInfoRequest extends JsonPostRequest<ConfigResponse, ProfileSource>
{
	public DeviceInfoRequest(ProfileSource context) {
		super(context);
	}

	protected ConfigResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return ConfigResponse.create2(responseCode, headers, body);
	}
	
	@Override
	protected ConfigResponse createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}

	protected ConfigResponse createErrorResponse(int errorCode, String text) {
		return new ConfigResponse(errorCode, text);
	}		

	@Override
	protected Object createWithError(int errorCode, String description) {
		return createErrorResponse(errorCode, description);
	}	

	@Override
	public String getUrl() {
		return getHPContext().getServerConfig().getSessionUrls().getStartSessionUrl();
	}
	
	@Override
	public List<NameValuePair> getHeaders() {
		// Keeps the headers the base class set and appends the EndpointID taken from the profile
		// context.
		List<NameValuePair> headers = super.getHeaders();
		
		String endpointId = getHPContext().getEndpoint();
		addParameter(headers, "EndpointID", endpointId);
		
		return headers;
	}
	
	/**
	 * Each setter below writes one short key into the JSON body, for example setOrigin uses "o"
	 * and setModel uses "mm"; SessionSyncRequest gives these same keys other meanings, so the keys
	 * only make sense per endpoint.
	 */
	public void setAccessToken(String token) {
		putObject("at", token);
	}
	
	public void setUserId(String userId) {
		putObject("uid", userId);
	}
	
	public void setDeviceId(String deviceId) {
		putObject("did", deviceId);
	}
	
	public void setDeviceType(int type) {
		putInt("dtp", type);
	}
	
	public void setOsType(int type) {
		putInt("os", type);
	}
	
	public void setOsVersion(String version) {
		putObject("osv", version);
	}
	
	public void setOrigin(String origin) {
		putObject("o", origin);
	}
	
	public void setScreenFactor(int screenFactor) {
		putInt("sf", screenFactor);
	}
	
	public void setPlatform(String platform) {
		putObject("pt", platform);
	}
	
	public void setServiceCode(int serviceCode) {
		putInt("nsvc", serviceCode);
	}
	
	public void setAppVersion(String appVersion) {
		putObject("appver", appVersion);
	}
	
	public void setMail(String email) {
		putObject("mail", email);
	}
	
	public void setLastCommand(int lastCommand) {
		putInt("lastcmd", lastCommand);
	}
	
	public void setProtocol(String protocol) {
		putObject("protocol", protocol);
	}
	
	public void setAppLanguage(String lang) {
		putObject("applng", lang);
	}
	
	public void setTimeZone(int timeZone) {
		putInt("tz", timeZone);
	}
	
	public void setRevision(int revision) {
		putInt("rev", revision);
	}
	
	public void setHpDeviceId(String hpDeviceId) {
		putObject("hpdevid", hpDeviceId);
	}
	
	public void setModel(String model) {
		putObject("mm", model);
	}
	
	public void setToken(String token) {
		putObject("token", token);
	}
	
}
