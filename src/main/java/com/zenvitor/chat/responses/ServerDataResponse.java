/*
 * Wraps a server reply. The constructor keeps the first value of the "serv" header, create parses
 * the JSON body, and getData looks up and caches the body's "data" object for the getters. The
 * class is also its own list creator: getContacts passes this to JsonHelper.parseList, which
 * builds ChatUpdate items from the "crs" array.
 */
package com.zenvitor.chat.responses;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.state.ChatUpdate;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataResponse extends ResponseJson implements JsonEntry.IListCreator {

	private JSONObject json;
	private JSONObject data;
	private String serverAddress;
	
	protected ServerDataResponse(int nCode, Map<String, List<String>> aHeader, byte[] aContent) {
		super(nCode, aHeader, aContent);
		// save server address
		if (aHeader != null) {
			List<String> servers = aHeader.get("serv");
			if (servers != null && servers.size() > 0)
				serverAddress = servers.get(0);
			else
				serverAddress = null;
		}
	}
	
	public String getServerAddress() {
		return serverAddress;
	}
	
	public static ServerDataResponse create(int nCode, Map<String, List<String>> aHeader, byte[] aContent) throws UnsupportedEncodingException, JSONException {
		ServerDataResponse response = new ServerDataResponse(nCode, aHeader, aContent);
		response.json = parseJson(aContent);
		return response;
	}
	
	public String getToken() {
		// getToken, getDeviceId, getRoomMembers, getTimeOffset and getContacts use getData()
		// without a null check, so call hasData first. optString gives an empty string for a
		// missing key.
		return getData().optString("ct");
	}

	public String getDeviceId() {
		return getData().optString("hpdevid");
	}
	
	public List<String> getRoomMembers() {
		return JsonHelper.parseStringList(getData().optJSONArray("rm"));
	}
	
	public int getTimeOffset() {
		// A missing "dto" gives 0 here, while SyncResponse uses -1.
		return getData().optInt("dto", 0);
	}
	
	public List<ChatUpdate> getContacts() {
		return JsonHelper.parseList(getData().optJSONArray("crs"), this);
	}
	
	public ChatUpdate createContact(String sKey, JSONObject jsonContact) {
		return new ChatUpdate(jsonContact);
	}
	
	private JSONObject getData() {
		// The result is cached only when it is non-null, so a missing "data" is looked up again on
		// each call. A null json returns null without any lookup.
		if (data == null && json != null)
			data = json.optJSONObject("data");
		return data;
	}
	
	public String getText() {
		JSONObject data = getData();
		return data != null ? data.optString("t") : null;
	}

	public boolean hasData() {
		return getData() != null;
	}

	/**
	 * True when a JSON body was parsed.
	 */
	public boolean hasBody() {
		return json != null;
	}

	public int getErrorCode() {
		// This reads json directly, so it needs a parsed body. A missing "err" gives 0.
		return json.optInt("err", 0);
	}

	@Override
	public List<ChatUpdate> createList() {
		return new ArrayList<ChatUpdate>();
	}

	@Override
	public Object createItem(String sKey, JSONObject jsonObject) {
		// parseList calls this once for each "crs" entry; sKey is ignored.
		return createContact(sKey, jsonObject);
	}

}
