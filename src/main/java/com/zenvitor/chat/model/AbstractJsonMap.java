/*
 * Base for string-keyed maps of JSON-serializable entries. Subclasses decide how one JSON object
 * becomes an entry, which key is the default and what stands in when that key is absent. Parsing
 * passes this object to JsonHelper as the map creator, and toJObject serializes the entries back.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJsonMap<T extends JsonHelper.IJson> implements JsonEntry.IMapCreator<String, T>, JsonHelper.IJson {
	private Map<String, T> entries;

	public AbstractJsonMap(){
		entries = new HashMap<>();
	}

	/**
	 * A null JSON object gives an empty map instead of being parsed.
	 */
	public AbstractJsonMap(JSONObject jo){
		if (jo != null)
			entries = JsonHelper.parseMap(jo, this);
		else
			entries = new HashMap<>();
	}

	public T getEntry(String sKey){
		return entries.get(sKey);
	}

	public void putEntry(String sKey, T t){
		entries.put(sKey, t);
	}

	@Override
	public JSONObject toJObject() throws JSONException{
		return JsonHelper.toJson(entries);
	}

	public Map<String, T> getEntries(){
		return entries;
	}

	@Override
	public Map<String, T> createMap() {
		return new HashMap<>();
	}

	/**
	 * An entry that createEntry turns into null is dropped, so its key is absent afterwards.
	 */
	@Override
	public void addEntry(Map<String, T> map, String sKey, JSONObject json) {
		T t = createEntry(json);
		if (t != null)
			map.put(sKey, t);
	}

	/**
	 * The fallback is not stored, so an absent default key stays absent in the map.
	 */
	public T getDefaultEntry(){
		T entry = getEntry(getDefaultKey());
		return entry == null ? createDefaultEntry() : entry;
	}

	public void putDefaultEntry(T t){
		putEntry(getDefaultKey(), t);
	}

	protected abstract T createEntry(JSONObject jo);
	protected abstract String getDefaultKey();

	/**
	 * Subclasses that keep this make getDefaultEntry return null when the default key is absent.
	 */
	protected T createDefaultEntry(){
		return null;
	}
}
