/*
 * JSON-backed entry in the form the server exchanges: the UserSettings constructor copies each row
 * field under a server key, and the getters read back the fields flushEntries takes from replies.
 */
package com.zenvitor.android.entities.entries;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerEntry extends JsonEntry implements IServerEntry {

	public ServerEntry(JSONObject jEntry) {
		super(jEntry);
	}

	/**
	 * Field map: title to userA, subtitle to userB, imageUrl to uuid, level to prot, iconPath to
	 * time, tag to data, order to action.
	 */
	public ServerEntry(UserSettings entry) throws JSONException {
		super();
		setUserA(entry.getTitle());
		setUserB(entry.getSubtitle());
		setType(entry.getType());
		setUuid(entry.getImageUrl());
		setProt(entry.getLevel());	
		setTime(entry.getIconPath());
		setData(entry.getTag());
		setAction(entry.getOrder());
	}	
	
	/**
	 * Fixed at -1 for every instance.
	 */
	@Override
	public int getId() {
		return -1;
	}

	public void setUserA(String value) throws JSONException {
		put("userA", (Object) value);
	}
	
	public void setUserB(String value) throws JSONException {
		put("userB", (Object) value);
	}
	
	public void setType(int value) throws JSONException {
		put("type", value);
	}
	
	public String getUuid(){
		return getString("uuid");
	}
	
	public void setUuid(String value) throws JSONException {
		put("uuid", (Object) value);
	}

	public String getTime(){
		return getString("time");
	}
	
	public void setTime(String value) throws JSONException {
		put("time", (Object) value);
	}
	
	public int getProt(){
		return getInt("prot");
	}
	
	public void setProt(int value) throws JSONException {
		put("prot", value);
	}
	
	public String getData(){
		return getString("data");
	}
	
	public void setData(String value) throws JSONException {
		put("data", (Object) value);
	}
	
	public void setAction(int value) throws JSONException {
		put("action", value);
	}
}
