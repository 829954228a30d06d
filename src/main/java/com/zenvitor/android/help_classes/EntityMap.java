/*
 * Holds phrases keyed by string code. They are loaded from a JSON object through
 * JsonHelper.parseMap, with a creator that builds each SpannedPhrase from its JSON value, and
 * toJson writes them back as one JSON object with the same keys.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityMap {
	/**
	 * Tells parseMap to fill a HashMap, so the key order of the source JSON is not kept.
	 */
	private static final JsonEntry.IMapCreator<String, SpannedPhrase> mapCreator = new JsonEntry.IMapCreator<String, SpannedPhrase>() {

		@Override
		public Map<String, SpannedPhrase> createMap() {
			return new HashMap<String, SpannedPhrase>();
		}

		@Override
		public void addEntry(
				Map<String, SpannedPhrase> map, String key, JSONObject json) {
			map.put(key, new SpannedPhrase(json));
		}
		
	};
	
	private final Map<String, SpannedPhrase> entries;
	
	public EntityMap()
	{
		this.entries = new HashMap<String, SpannedPhrase>();
	}
	
	public EntityMap(JSONObject jsonObject)
	{
		this.entries = JsonHelper.parseMap(jsonObject, mapCreator); 
	}
	
	public SpannedPhrase getEntry(String code)
	{
		return this.entries.get(code);
	}
	
	public void putEntry(String code, SpannedPhrase phrase)
	{
		this.entries.put(code, phrase);
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		// Each stored phrase must be non-null, since toJObject is called on every value.
		for (Map.Entry<String, SpannedPhrase> entry : this.entries.entrySet())
			json.put(entry.getKey(),  entry.getValue().toJObject()); 
		return json;
	}
}
