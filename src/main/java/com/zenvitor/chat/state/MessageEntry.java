/*
 * Wraps one message's JSON object with typed accessors for its short keys: "id", "tid" and "tp" to
 * "tp3" are read through getInteger, and text fields through getString. A few getters pass their
 * own fallback: -1 for "role" and "msg_number", 0 for "am", and an empty string for "guid".
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class MessageEntry extends JsonEntry {

	public MessageEntry(JSONObject obj) {
		super(obj);
	}
	
	public MessageEntry() {
		// Starts from a new empty JSONObject, so the setters can fill a message from scratch.
		this(new JSONObject());
	}
	
	public Integer getMessageId() {
		return getInteger("id");
	}
			
	public String getTime() {
		return getString("time");
	}
	
	public void setTime(String value) {
		put("time", value);
	}
	
	public int getThreadId() {
		// The int getters based on getInteger, here and for "tp", "tp2" and "tp3", unbox its
		// Integer result.
		return getInteger("tid");
	}
	
	public void setThreadId(int value) {
		put("tid", value);
	}
	
	public String getMessage() {
		return getString("msg");
	}
	
	public void setMessage(String value) {
		put("msg", value);
	}
			
	public String getData() {
		return getString("data");
	}
	
	public void setData(String value) {
		put("data", value);
	}
	
	public String getUserId() {
		return getString("uid");
	}
	
	public void setUserId(String value) {
		put("uid", value);
	}
	
	public int getMsgType() {
		return getInteger("tp");
	}
	
	public void setMsgType(int value) {
		put("tp", value);
	}

	public int getMsgSubType() {
		return getInteger("tp2");
	}

	public void setMsgSubType(int value) {
		put("tp2", value);
	}
	
	public int getMsgExtraType() {
		return getInteger("tp3");
	}

	public void setMsgExtraType(int value) {
		put("tp3", value);
	}

	public String getIconId() {
		return getString("icid");
	}
	
	public void setIconId(String value) {
		put("icid", value);
	}
	
	public int getRole() {
		// -1 is passed as the fallback, the same as for getMessageNumber.
		return getInt("role", -1);
	}
	
	public void setRole(int value) {
		put("role", value);
	}
	
	public int getMessageNumber() {
		return getInt("msg_number", -1);
	}
	
	public String getGuid() {
		// An empty string is passed as the fallback, unlike the other string getters.
		return getString("guid", "");
	}

	public void setGuid(String guid) {
		put("guid", guid);
	}

	public int getAccessMode() {
		return getInt("am", 0);
	}

}
