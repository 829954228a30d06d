/*
 * Treats a JSON object as a map from keys to member objects. getEntries and getEntry wrap each
 * object value as a MemberEntry that remembers its key, while getKeys and size look at every key
 * of toJObject.
 */
package com.zenvitor.chat.state;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MemberList extends JsonEntry {

	public MemberList() {
	}
	
	public MemberList(JSONObject jobj) {
		super(jobj);
	}

	public List<MemberEntry> getEntries() {
		List<MemberEntry> output = new ArrayList<MemberEntry>();
		JSONObject obj = toJObject();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String sKey = keys.next();
			JSONObject jobj = getJsonObject(sKey);
			// A key whose getJsonObject result is null is left out here, although getKeys and size
			// still count it.
			if (jobj != null) 
				output.add(new MemberEntry(sKey, jobj));
		}
		
		return output;
	}

	public List<String> getKeys() {
		List<String> output = new ArrayList<String>();
		JSONObject obj = toJObject();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String sKey = keys.next();
			output.add(sKey);
		}
		
		return output;
	}
	
	@Override
	public int size() {
		return toJObject().length();
	}
	
	public MemberEntry getEntry(String key) {
		JSONObject jobj = getJsonObject(key);
		// Null when the key has no object, so callers must check the result before using it.
		return jobj != null ? new MemberEntry(key, jobj) : null;
	}
}
