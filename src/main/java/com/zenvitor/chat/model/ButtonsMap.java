/*
 * Parses a JSON object whose values are arrays into a map from each key to a list of ButtonItem,
 * with "def" as the default key. JsonHelper drives the parse through the shared static creators.
 * The map creator turns each array into a list, and the list creator wraps each array element in a
 * ButtonItem. Each ButtonItem keeps its JSON object and reads a field on first request, caching
 * the result.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.serialization.models.EntriesText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonsMap {

	/**
	 * Both creators hold no state, so one instance of each serves every ButtonsMap.
	 */
	private final static ButtonsMapCreator mapCreator = new ButtonsMapCreator();
	private final static ButtonItemListCreator listCreator = new ButtonItemListCreator();

	private final Map<String, List<ButtonItem>> buttons;

	public ButtonsMap() {
		buttons = new HashMap<>();
	}

	public ButtonsMap(JSONObject jo) {
		buttons = JsonHelper.parseArrayMap(jo, mapCreator);
	}

	public List<ButtonItem> getEntry(String sKey) {
		return buttons.get(sKey);
	}

	public List<ButtonItem> getDefaultButtons() {
		List<ButtonItem> listDefault = getEntry(getDefaultKey());
		// An absent default yields a fresh empty list that is not stored, so adding to it leaves
		// the map unchanged.
		return listDefault == null ? new ArrayList<ButtonItem>() : listDefault;
	}

	protected String getDefaultKey() {
		return "def";
	}


	private static class ButtonsMapCreator implements JsonEntry.IMapArrayCreator<String, ButtonItem> {

		@Override
		public Map<String, List<ButtonItem>> createArrayMap() {
			return new HashMap<>();
		}

		@Override
		public void addArrayEntry(Map<String, List<ButtonItem>> map, String sKey, JSONArray jsonArray) {
			// A null array is skipped, so its key is absent and getEntry returns null for it.
			if (jsonArray != null) {
				List<ButtonItem> list = JsonHelper.parseList(jsonArray, listCreator);
				map.put(sKey, list);
			}
		}
	}

	private static class ButtonItemListCreator implements JsonEntry.IListCreator {

		@Override
		public Object parseItem(String sKey, JSONObject json) {
			return createItem(sKey, json);
		}

		@Override
		public List<ButtonItem> createList() {
			return new ArrayList<>();
		}

		/**
		 * sKey is ignored; each item depends only on its JSON object.
		 */
		public ButtonItem createItem(String sKey, JSONObject json) {
			return new ButtonItem(json);
		}
	}


	public static class ButtonItem {
		private String text;
		private String link;
		private EntriesText linkEntries;
		private Integer style;
		private Integer type;
		private Integer os;
		private final JSONObject json;

		public static final int OS_ALL = 0;
		public static final int OS_DESKTOP = 2;

		public ButtonItem(JSONObject json) {
			this.json = json;
		}

		/**
		 * optString never returns null, so the value is read from JSON at most once.
		 */
		public String getText() {
			if (text == null)
				text = json.optString("text");
			return text;
		}

		public String getLink() throws Exception{
			if (link == null)
				link = json.optString("link");
			return link;
		}

		/**
		 * Reads the same "link" key as getLink, but as a nested object rather than a string.
		 */
		public EntriesText getLinkEntries() throws Exception{
			if (linkEntries == null)
				linkEntries = new EntriesText(json.optJSONObject("link"));
			return linkEntries;
		}

		/**
		 * optInt yields 0 for an absent or non-numeric value, which equals OS_ALL.
		 */
		public int getOs() {
			if (os == null)
				os = json.optInt("os");
			return os;
		}

		public int getStyle() {
			if (style == null)
				style = json.optInt("style");
			return style;
		}

		public int getType() {
			if (type == null)
				type = json.optInt("type");
			return type;
		}

		public boolean isDesktopVisible(){
			// For example, os 2 or an absent os (read as 0) gives true, while os 1 gives false.
			int nOS = getOs();
			return nOS == OS_ALL || nOS == OS_DESKTOP;
		}

	}

}
