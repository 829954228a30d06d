/*
 * Pairs one member's JSON object with the key it was stored under in its MemberList. position and
 * weight are plain fields that callers set, while guid and lvi come from the JSON.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class MemberEntry extends JsonEntry {

	private final String key;
	private int position;
	private int weight;

	public MemberEntry(String key, JSONObject jobj) {
		super(jobj);
		this.key = key;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getGuid() {
		return getString("guid");
	}
	
	public int getLastViewId() {
		// The Integer from getInteger("lvi") is unboxed into the int return value.
		return getInteger("lvi");
	}
	
	public String getKey() {
		return key;
	}

}
