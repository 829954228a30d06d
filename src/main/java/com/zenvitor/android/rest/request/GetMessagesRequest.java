/*
 * Fetches messages by JSON POST to the chat index URL with method=getmessages. The body carries
 * the chat token "ct" and chat records "crs" set through the setters. No timeout is overridden
 * here, and the reply is parsed as a `SyncResponse`, the same type `UpdateStreamRequest` returns.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.chat.responses.SyncResponse;
import com.zenvitor.chat.state.ChatUpdate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetMessagesRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}

	public GetMessagesRequest(ProfileSource context) {
		super(context);
	}
		
	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}
	
	protected SyncResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return SyncResponse.create(status, headers, body);
	}
		
	
	public void setChatToken(String value) {
		putObject("ct", value);
	}
	
	/**
	 * Each `ChatUpdate` is converted by `toJObject` in the collection's iteration order. An empty
	 * collection sends "crs" as [].
	 */
	public void setChatRecords(Collection<ChatUpdate> value) {
		JSONArray arr = new JSONArray();
		for(ChatUpdate chatUpdate : value)
			arr.put(chatUpdate.toJObject());
		putObject("crs", arr);
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		addParameter(list, "method", "getmessages");
		return list;
	}
}
