/*
 * Opens a chat stream by JSON POST to the chat index URL with method=startstream. The constructor
 * stamps the current time, the device uuid, the app code 1, the bundle id, the build code and an
 * optional token. The many setters add device, user, locale, feature and chat-record fields under
 * short keys. Both timeouts are 180000, and the reply is parsed as a `ServerDataResponse`.
 */
package com.zenvitor.android.rest.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.responses.ServerDataResponse;
import com.zenvitor.chat.state.ChatUpdate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StartStreamRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}

	public StartStreamRequest(ProfileSource context, String token) {
		super(context);
		// "dt" is taken when the request is constructed, not when it is sent.
		putLong("dt", ChatTime.nowMillis());
		putObject("hpdevid", UuidHelper.getUuid());
		putInt("app", 1);
		putObject("bid", My.Application.getBundleId());
		putInt("nsvc", ProgramController.getBuildCode());
				
		// `TextUtils.isEmpty` is true for both null and "", so in either case "t" is left out of
		// the body.
		if(!TextUtils.isEmpty(token))
			putObject("t", token);		
	}
		
	/**
	 * In developer mode, each call shows a toast, so every `getUrl` call adds one.
	 */
	@Override
	public String getUrl() {
        // Shows the update stream endpoint in a toast when the network config asks for it
        if (AppConfig.instance.getNetworkConfig().isDeveloperMode())
		    new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs on the main thread because `Toast` needs a `Looper`
                        // thread, which lets `getUrl` be called from any thread. The URL is read
                        // again when the runnable executes.
                        Toast.makeText(ProgramHelper.getAppContext(), ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl(), Toast.LENGTH_SHORT).show();
                    }
                });
		// The request itself goes to the index url from the chat config.
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}
	
	@Override
	protected int getConnectTimeout() {
		return 180000;
	}
	
	@Override
	protected int getReadTimeout() {
		return 180000;
	}
	
	/**
	 * This request stores the chat token under "did", while the other chat requests use "ct".
	 */
	public void setChatToken(String value) {
		putObject("did", value);
	}
	
	public void setDevice(int value) {
		putInt("dev", value);
	}
	
	public void setDeviceType(int value) {
		putInt("dtp", value);
	}
	
	public void setDeviceName(String value) {
		putObject("dn", value);
	}
	
	public void setDeviceOs(int value) {
		putInt("dos", value);
	}
	
	public void setDeviceVersion(String value) {
		putObject("dver", value);
	}
	
	public void setPlatform(String value) {
		putObject("pt", value);
	}
	
	public void setUserId(String value) {
		putObject("uid", value);
	}
	
	public void setAccessToken(String value) {
		putObject("at", value);
	}
	
	public void setOrigin(String value) {
		putObject("o", value);
	}
	
	public void setLanguage(String value) {
		putObject("lng", value);
	}
	
	public void setVersion(String value) {
		putObject("ver", value);
	}
	
	/**
	 * Chat updates are serialized in iteration order into "crs", and an empty collection gives [].
	 */
	public void setChatRecords(Collection<ChatUpdate> value) {
		JSONArray arr = new JSONArray();
		for(ChatUpdate chatUpdate : value)
			arr.put(chatUpdate.toJObject());
		putObject("crs", arr);
	}
	
	public void setFeatureType(int value) {
		putInt("ft", value);
	}
	
	/**
	 * The feature strings become a JSON array under "otfg".
	 */
	public void setOtherFeatures(Collection<String> value) {
		putObject("otfg", new JSONArray(value));
	}
	
	public void setTimeZone(int value) {
		putInt("tz", value);
	}
	
	public void setMode(int value) {
		putInt("mod", value);
	}
	
	public void setEventId(int value) {
		putInt("eid", value);
	}
	
	protected ServerDataResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return ServerDataResponse.create(status, headers, body);
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		addParameter(list, "method", "startstream");
		return list;
	}
}
