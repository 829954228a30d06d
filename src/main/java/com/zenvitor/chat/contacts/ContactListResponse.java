/*
 * Turns a JSON reply whose "data" object holds a "crs" array into a list of ChatUpdate contacts.
 * The constructor parses the body once and keeps it. getContacts reads that parsed body and logs
 * any failure instead of throwing.
 */
package com.zenvitor.chat.contacts;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.state.ChatUpdate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactListResponse extends ResponseJson {
	private JSONObject json;

	public ContactListResponse(int nCode, byte[] aContent) {
		super(nCode, aContent);

		try {
			// If parsing fails, the exception is logged and json stays null. A later getContacts
			// call then fails inside its try block and returns an empty list.
			json = parseJson(aContent);
		} catch (Exception e) {
			LogWriter.logException(e);
		}
	}

	private JSONObject getData() {
		return json.optJSONObject("data");
	}

	public List<ChatUpdate> getContacts() {
		List<ChatUpdate> lstContacts = new ArrayList<ChatUpdate>();
		try {
			// A null json, a missing "data" object or a missing "crs" array throws here and is
			// caught below, so the caller gets the empty list made above.
			lstContacts = JsonHelper.parseList(getData().getJSONArray("crs"), new JsonEntry.IListCreator() {

				public ChatUpdate createContact(String sKey, JSONObject jsonContact) {
					// When a ChatUpdate cannot be built from an entry, the error is logged and
					// null is handed back to parseList as that item.
					ChatUpdate chat = null;
					try {
						chat = new ChatUpdate(jsonContact);
					} catch (Exception e) {
						LogWriter.logException(e);
					}
					return chat;
				}

				@Override
				public Object createItem(String sKey, JSONObject jsonObject) {
					return createContact(sKey, jsonObject);
				}

				@Override
				public List<ChatUpdate> createList() {
					return new ArrayList<ChatUpdate>();
				}
				
			});
		} catch (Exception e) {
			LogWriter.logException(e);
		}
		return lstContacts;
	}
}
