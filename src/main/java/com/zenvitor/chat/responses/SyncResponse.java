/*
 * Reads a sync reply: create parses the body, and the getters pull messages, contacts, a
 * background counter, extra fields, a time offset, room members and a moments count from the
 * body's "data" object. Two shared creators tell JsonHelper.parseList which list and item types to
 * build for the "msgs" and "crs" arrays. The data getters other than getRoomMembers and getMoments
 * return null or a default when "data" is absent.
 */
package com.zenvitor.chat.responses;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.CounterEntry;
import com.zenvitor.chat.state.MessageEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse extends ResponseJson {
	/**
	 * The creators hold no fields, so one instance of each serves every response.
	 */
	private static final MessageCreator messageCreator = new MessageCreator();
	private static final ContactCreator contactCreator = new ContactCreator();
	private JSONObject json;
	private JSONObject data;
	
	protected SyncResponse(int nCode, Map<String, List<String>> aHeader, byte[] aContent) {
		super(nCode, aHeader, aContent);
	}
	
	public static SyncResponse create(int nCode, Map<String, List<String>> aHeader, byte[] aContent) throws	UnsupportedEncodingException, JSONException {
		SyncResponse response = new SyncResponse(nCode, aHeader, aContent);
		response.json = parseJson(aContent);
		return response;
	}
	
	private JSONObject getData() {
		// There is no null check on json, so with no parsed body this throws NullPointerException;
		// check hasBody first. A missing "data" is looked up again on each call.
		if (data == null)
			data = json.optJSONObject("data");
		return data;
	}

	public String getText() {
		JSONObject data = getData();
		return data != null ? data.optString("t") : null;
	}
	
	public List<MessageEntry> getMessages() {
		JSONObject data = getData();
		return data != null ? JsonHelper.parseList(data.optJSONArray("msgs"), messageCreator) : null;
	}
	
	public CounterEntry getBackground() {
		JSONObject data = getData();
		if (data != null) {
			JSONObject cbg = data.optJSONObject("cbg");
			// A missing "cbg" gives null rather than an empty CounterEntry.
			if (cbg != null)
				return new CounterEntry(cbg);
		}
		return null;
	}

	public List<ChatUpdate> getContacts() {
		JSONObject data = getData();
		return data != null ? JsonHelper.parseList(data.optJSONArray("crs"), contactCreator) : null;
	}

	public JSONArray getOtherFields() {
		JSONObject data = getData();
		return data != null ? data.optJSONArray("otfs") : null;
	}

	public int getTimeOffset() {
		JSONObject data = getData();
		// The -1 default separates a missing offset from a real one: an absent or non-numeric
		// "dto" returns -1, while "dto":0 returns 0.
		return data != null ? data.optInt("dto", -1) : -1;
	}

	public List<String> getRoomMembers() {
		return JsonHelper.parseStringList(getData().optJSONArray("rm"));
	}

	public int getMoments() {
		// This calls getData() without a null check, like getRoomMembers. An absent "moments"
		// gives 0.
		return getData().optInt("moments", 0);
	}

	/**
	 * True when a JSON body was parsed.
	 */
	public boolean hasBody() {
		return json != null;
	}

	public int getErrorCode() {
		// With no parsed body this returns -8. Otherwise it returns the "err" value, or 0 when
		// "err" is absent.
		return json == null ? -8 : json.optInt("err");
	}
	
	private static class ContactCreator implements JsonEntry.IListCreator {
		/**
		 * Builds each "crs" entry as a ChatUpdate; sKey is ignored.
		 */
		public ChatUpdate createContact(String sKey, JSONObject jsonContact) {
			return new ChatUpdate(jsonContact);
		}
		
		@Override
		public Object createItem(String sKey, JSONObject jsonObject) {
			return createContact(sKey, jsonObject);
		}

		@Override
		public List<ChatUpdate> createList() {
			return new ArrayList<ChatUpdate>();
		}
	}
	
	private static class MessageCreator implements JsonEntry.IListCreator {
		public MessageEntry createMessage(String sKey, JSONObject jsonContact) {
			return new MessageEntry(jsonContact);
		}

		@Override
		public List<MessageEntry> createList() {
			return new ArrayList<MessageEntry>();
		}

		@Override
		public Object createItem(String sKey, JSONObject jsonObject) {
			// Builds each "msgs" entry as a MessageEntry; sKey is ignored.
			return createMessage(sKey, jsonObject);
		}
	}
}
