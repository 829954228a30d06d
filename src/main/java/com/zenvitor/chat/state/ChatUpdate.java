/*
 * Holds a server chat update as JSON under short keys, read and written through JsonEntry
 * accessors. ChatRoom.applyServerData reads its counters and texts and toServerObject fills them,
 * while getMessages turns "m" into MessageEntry objects through this class's own IListCreator
 * methods. "rguid" holds a MemberList of remote guids. chat and removedIds are plain fields,
 * reached only through their accessors.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUpdate extends JsonEntry implements JsonEntry.IListCreator {
	
	public ChatUpdate(JSONObject obj) {
		super(obj);
	}
	
	public ChatUpdate() {
	}
	
	public String getIconId() {
		return getString("icid");
	}
	
	public void setIconId(String value) throws JSONException {
		put("icid", value);
	}
	
	public int getLastReadId() {
		return getInt("lri", 0);
	}

	public int getLastPositionIndex() {
		return getInt("lpi", 0);
	}
	
	public void setLastPositionIndex(int value) {
		put("lpi", value);
	}
	
	public void setLastReadId(Integer value) throws JSONException {
		put("lri", value);
	}

	public Integer getLastViewId() {
		return getInteger("lvi");
	}
	
	public void setLastViewId(Integer value) throws JSONException {
		put("lvi", value);
	}

	public String getCreatorGuid() {
		return getString("cguid");
	}

	public void setCreatorGuid(String cguid) throws JSONException {
		put("cguid", cguid);
	}
	
	public List<MessageEntry> getMessages() {
		// Passes this as the creator, so createList makes the list and createItem wraps each
		// element as a MessageEntry.
		return getList("m", this);
	}
		
	public List<String> getUsers() {
		return getStringList("us");
	}
		
	public String getUserGuid() {
		return getString("u");
	}
		
	public String getDateTime() {
		return getString("dt");
	}
	
	public String getVersion() {
		return getString("v");
	}
	
	public Integer getType() {
		return getInteger("tp");
	}

	public String getSubType() {
		return getString("tp2");
	}
		
	public String getData() {
		return getString("data");
	}
	
	public void setData(String value) {
		put("data", value);
	}
	
	public String getParams() {
		return getString("prm");
	}
	
	public void setParams(String value) {
		put("prm", value);
	}
	
	//==================================================================
	//	IListCreator
	//==================================================================
	
	@Override
	public List<MessageEntry> createList() {
		return new ArrayList<MessageEntry>();
	}

	@Override
	public Object createItem(String s, JSONObject jobj) {
		return createMessage(s, jobj);
	}

	public MessageEntry createMessage(String s, JSONObject jobj) {
		// The key s is not used; each message is built from its JSON object alone.
		return new MessageEntry(jobj);
	}

	//==================================================================
	//	Parameters
	//==================================================================
	
	public MemberList getRemoteGuids() {
		JSONObject obj = getJsonObject("rguid");
		// A missing "rguid" gives an empty MemberList rather than null.
		return obj != null ? new MemberList(obj) : new MemberList();
	}
	
	public void setRemoteGuid(String guid, String value) throws JSONException {
		// Reads the current "rguid" object, or starts a new one, adds or replaces the entry for
		// guid, and stores it back under "rguid" so that a newly created object is kept.
		JSONObject obj = getJsonObject("rguid");
		if (obj == null) {
			obj = new JSONObject();
		}
		obj.put(guid, value);
		put("rguid", (Object) obj);	
	}
		
	public int getStatusNumber() {
		// -1 is passed as the fallback here and for "limn", "lid", "lvmn" and "delto", while "lri"
		// and "lpi" use 0 and "lit" and "lvd" use an empty string.
		return getInt("stmn", -1);
	}
	
	public void setStatusNumber(int value) {
		put("stmn", value);
	}
	
	public int getLimitNumber() {
		return getInt("limn", -1);
	}
	
	public void setLimitNumber(int value) {
		put("limn", value);
	}

	public void setLastId(int value) {
		put("lid", value);
	}
	
	public int getLastId() {
		return getInt("lid", -1);
	}
	
	public String getLastInfoText() {
		return getString("lit", "");
	}
	
	public void setLastInfoText(String value) {
		put("lit", value);
	}
	
	public String getLastViewDate() {
		return getString("lvd", "");
	}
	
	public void setLastViewDate(String value) {
		put("lvd", value);
	}
	
	public int getLastViewNumber() {
		return getInt("lvmn", -1);
	}
	
	public void setLastViewNumber(int value) {
		put("lvmn", value);
	}
	
	public void setStartNumber(int value) throws JSONException {
		put("start_mn", value);
	}
	
	public void setEndNumber(int value) throws JSONException {
		put("end_mn", value);
	}

	public boolean isValid() {
		// Reads the "v" key as a boolean; getVersion reads the same key as a string.
		return getBoolean("v");
	}

	//==================================================================
	//	ChatUpdate
	//==================================================================
	private ChatRoom chat;
	private Set<Integer> removedIds;

	public ChatRoom getChat() {
		return chat;
	}
	
	public void setChat(ChatRoom chat) {
		this.chat = chat;
	}

	public Set<Integer> getRemovedIds() {
		return removedIds;
	}

	public void setRemovedIds(Set<Integer> removedIds) {
		this.removedIds = removedIds;
	}
	
	public int getDeletedTo() {
		return getInt("delto", -1);
	}

	public void setDeletedTo(int value) {
		put("delto", value);
	}

}
