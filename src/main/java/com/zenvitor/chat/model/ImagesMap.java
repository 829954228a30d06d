/*
 * Parses a JSON object whose values are arrays into a list of ImageItem per key, with "def" as the
 * default key. Shared static creators let JsonHelper build the map and turn each array element
 * into an ImageItem read from its "url", "w" and "h" fields.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesMap {

	private final static ImagesMapCreator mapCreator = new ImagesMapCreator();
	private final static ImageItemListCreator listCreator = new ImageItemListCreator();

	public ImagesMap() {
		images = new HashMap<>();
	}

	public ImagesMap(JSONObject jo) {
		images = JsonHelper.parseArrayMap(jo, mapCreator);
	}

	/**
	 * Final, so each constructor assigns it exactly once.
	 */
	private final Map<String, List<ImageItem>> images;

	public List<ImageItem> getImages(String sKey) {
		return images.get(sKey);
	}

	public List<ImageItem> getDefaultImages() {
		List<ImageItem> listDefault = getImages(getDefaultKey());
		// An absent default gives a new empty list that is not kept in the map.
		return listDefault == null ? new ArrayList<ImageItem>() : listDefault;
	}

	protected String getDefaultKey() {
		return "def";
	}


	private static class ImagesMapCreator implements JsonEntry.IMapArrayCreator<String, ImageItem> {

		@Override
		public Map<String, List<ImageItem>> createArrayMap() {
			return new HashMap<>();
		}

		@Override
		public void addArrayEntry(Map<String, List<ImageItem>> map, String sKey, JSONArray jsonArray) {
			// A null array leaves its key out of the map.
			if (jsonArray != null) {
				List<ImageItem> list = JsonHelper.parseList(jsonArray, listCreator);
				map.put(sKey, list);
			}
		}
	}

	private static class ImageItemListCreator implements JsonEntry.IListCreator {

		@Override
		public Object parseItem(String sKey, JSONObject json) {
			return createItem(sKey, json);
		}

		@Override
		public List<ImageItem> createList() {
			return new ArrayList<>();
		}

		/**
		 * sKey is not used; each item is built from its JSON object alone.
		 */
		public ImageItem createItem(String sKey, JSONObject json) {
			return ImageItem.fromJson(json);
		}
	}


	public static class ImageItem {
		private String url;
		private int width;
		private int height;

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		/**
		 * Absent keys give "" and 0; for example, {"url":"a.png","w":320} yields width 320 and
		 * height 0.
		 */
		public static ImageItem fromJson(JSONObject jo) {
			ImageItem imageInfo = new ImageItem();
			imageInfo.url = jo.optString("url");
			imageInfo.width = jo.optInt("w");
			imageInfo.height = jo.optInt("h");
			return imageInfo;
		}
	}

}
