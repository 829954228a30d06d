/*
 * Reads named integer counts from a JSON object, passing 0 as getInt's fallback for every key.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class CounterEntry extends JsonEntry {
	public CounterEntry() {
	}
	
	public CounterEntry(JSONObject jobj) {
		super(jobj);
	}
	
	public int getCount(String key) {
		return getInt(key, 0);
	}
}
