/*
 * Pushes chat updates by JSON POST to the chat index URL with method=updatestream. The constructor
 * adds the token "t" only when it is non-empty. Setters add the chat token, child info, platform,
 * messages and user data, and `addTimestamp` stamps "dt". Both timeouts are 300000, the longest of
 * these requests, and the reply is parsed as a `SyncResponse`.
 */
package com.zenvitor.android.rest.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.messaging.ChatStateEntry;
import com.zenvitor.chat.responses.SyncResponse;
import com.zenvitor.chat.state.MessageEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStreamRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}

	public UpdateStreamRequest(ProfileSource context, String token) {
        super(context);
		// A null or empty token leaves "t" out of the body entirely.
		if(!TextUtils.isEmpty(token))
			putObject("t", token);
	}

	@Override
	public String getUrl() {
		// Shows the update stream endpoint in a toast when the network config asks for it
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode())
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							// Posted to the main looper so the toast is shown from a thread with a
							// `Looper`, whatever thread `getUrl` runs on.
							Toast.makeText(ProgramHelper.getAppContext(), ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl(), Toast.LENGTH_SHORT).show();
						}
					});
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}

	@Override
	protected int getConnectTimeout() {
		return 300000;
	}

	@Override
	protected int getReadTimeout() {
		return 300000;
	}

	public void setChatToken(String value) {
		putObject("ct", value);
	}

	public void setChildInfo(JSONObject value) {
		putObject("chi", value);
	}

	public void setPlatform(String value) {
		putObject("pt", value);
	}

	/**
	 * Each `MessageEntry` is serialized in iteration order into "msgs", and an empty collection
	 * sends [].
	 */
	public void setMessages(Collection<MessageEntry> value) {
		JSONArray arr = new JSONArray();
		for(MessageEntry messageEntry : value)
			arr.put(messageEntry.toJObject());
		putObject("msgs", arr);
	}

	public void setUserData(ChatStateEntry value) {
        // A null entry adds nothing, so "wud" is absent from the body rather than set to null.
        if (value != null)
		    putObject("wud", value.toJObject());
	}

	/**
	 * The time is read when this method runs, so calling it just before sending makes "dt" match
	 * the send time.
	 */
	public void addTimestamp() {
		putLong("dt", ChatTime.nowMillis());
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		addParameter(list, "method", "updatestream");
		return list;
	}

	protected SyncResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return SyncResponse.create(status, headers, body);
	}
}
