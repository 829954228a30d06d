/*
 * Maps string keys to RegexItem objects, each built from a JSON object of string pairs. "def"
 * names the default item, and getDefaultItem returns null when it is absent. A RegexItem joins its
 * pair keys into one alternation pattern, built on first use and cached, and looks up the
 * replacement for a matched key.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class RegexMap{

	private final static RegexMapCreator mapCreator = new RegexMapCreator();

	private final Map<String, RegexItem> items;

	public RegexMap() {
		items = new HashMap<>();
	}

	public RegexMap(JSONObject jo) {
		items = JsonHelper.parseMap(jo, mapCreator);
	}

	public RegexItem getItem(String sKey) {
		return items.get(sKey);
	}

	public RegexItem getDefaultItem() {
		return getItem(getDefaultKey());
	}

	protected String getDefaultKey(){
		return "def";
	}

	private static class RegexMapCreator implements JsonEntry.IMapCreator<String, RegexItem> {

		@Override
		public Map<String, RegexItem> createMap() {
			return new HashMap<>();
		}

		@Override
		public void addEntry(Map<String, RegexItem> map, String sKey, JSONObject json) {
			// A null object is skipped, leaving its key absent.
			if (json != null) {
				map.put(sKey, new RegexItem(json));
			}
		}
	}


	public static class RegexItem {

		private final Map<String, String> replacements;
		private Pattern pattern;

		public RegexItem(JSONObject jo) {
			replacements = JsonHelper.parseStringMap(jo);
		}

		public Pattern getPattern(){
			if (pattern == null)
				pattern = buildPattern();
			return pattern;
		}

		public String getReplacement(String sKey){
			return replacements.get(sKey);
		}

		/**
		 * Keys are inserted unescaped, so regex characters in them act as syntax. For example,
		 * keys "a" and "b" give "(a|b)" in keySet order, and an empty map gives "()", which
		 * matches the empty string.
		 */
		private Pattern buildPattern(){
			StringBuilder b = new StringBuilder();
			b.append("(");

			Set<String> nset = replacements.keySet();
			// Counts down so that "|" goes between keys but not after the last one.
			int i = nset.size();
			for(String n : nset){
				b.append(n);
				--i;
				if (i != 0)
					b.append("|");

			}

			b.append(")");
			return Pattern.compile(b.toString());
		}
	}
}
