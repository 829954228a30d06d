/*
 * Creates a chat room by JSON POST to the chat index URL with method=createchatroom. Callers fill
 * the body through setters before sending: chat token "ct", type "tp" and "tp2", users "us", sync
 * data "data" and page "p". Both timeouts are 180000, and the reply is parsed into a
 * `ContactResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.chat.responses.ContactResponse;
import com.zenvitor.chat.state.ChatSyncState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateChatRoomRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}

	public CreateChatRoomRequest(ProfileSource context) {
		super(context);
	}
		
	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		addParameter(list, "method", "createchatroom");
		return list;
	}
	
	@Override
	protected int getConnectTimeout() {
		return 180000;
	}
	
	@Override
	protected int getReadTimeout() {
		return 180000;
	}

	protected ContactResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return ContactResponse.create(status, headers, body);
	}
	
	public void setChatToken(String value) {
		putObject("ct", value);
	}
	
	public void setType(int value) {
		putInt("tp", value);
	}
	
	public void setSecondType(String value) {
		putObject("tp2", value);
	}
	
	public void setUsers(Collection<String> value) {
		// The user ids are sent as a JSON array of strings, so an empty collection gives [].
		putObject("us", new JSONArray(value));
	}
	
	public void setData(ChatSyncState state) {
		// The sync state is serialized through `toJObject` and stored under "data".
		putObject("data", state.toJObject());
	}
	
	public void setPage(int value) {
		putInt("p", value);
	}
}
