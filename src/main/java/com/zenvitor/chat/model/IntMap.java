/*
 * Wraps a string-to-integer map parsed from JSON and serializes it back as a JSON object.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntMap{

	private final Map<String, Integer> values;

	public IntMap() {
		values = new HashMap<>();
	}

	public IntMap(JSONObject jo) {
		values = JsonHelper.parseIntMap(jo);
	}

	/**
	 * The key must be present: an absent key returns null, and unboxing that null to int throws
	 * NullPointerException.
	 */
	public int getInt(String sKey){
		return values.get(sKey);
	}

	public void putInt(String sKey, int value){
		values.put(sKey, value);
	}

	public JSONObject toJObject() throws JSONException{
		return new JSONObject(values);
	}
}
