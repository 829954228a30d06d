/*
 * Wraps a JSON object as a JsonEntry whose id is read from the "id" key.
 */
package com.zenvitor.android.servers.session.connection;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class SessionEntry extends JsonEntry{

	public SessionEntry(){
		super();
	}
	
	public SessionEntry(JSONObject jsonObject) {
		super(jsonObject);
	}

	public int getId() {
		return getInt("id");
	}
	
}
