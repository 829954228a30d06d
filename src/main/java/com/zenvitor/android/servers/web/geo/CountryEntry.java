/*
 * Wraps a country JSON object and reads each field lazily, caching it on first access. Missing
 * fields become empty strings, zero, or empty objects, never null. The icon comes from nested
 * iconData when the account uses the China endpoint, otherwise from the top-level icon keys.
 * pickLocalized prefers the 2x key on China devices and falls back to the other key.
 */
package com.zenvitor.android.servers.web.geo;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.rest.IRequestParameter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.servers.web.entities.JCountryData;
import com.zenvitor.android.common.servers.web.entities.JCountryTranslation;
import com.zenvitor.android.entities.profile.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryEntry extends JsonEntry implements IRequestParameter {

	public CountryEntry() {
	}

	public CountryEntry(JSONObject item) {
		super(item);
	}

	/**
	 * An absent field is cached as "", so the JSON is read only once.
	 */
	public String getShortName() {
		if (shortName == null)
			shortName = getString("shortName", "");

		return shortName;
	}

	/**
	 * The country code, which is the short name.
	 */
	public String getCode() {
		return getShortName();
	}

	public String getName() {
		if (name == null)
			name = getString("name", "");

		return name;
	}

	/**
	 * For example, on the China endpoint with iconData lacking both China keys, the empty result
	 * falls through to iconUrl or iconUrl2x at the top level.
	 */
	public String getIcon() {
		if (icon == null) {
			boolean isChina = false;
			try {
				// Any exception, such as when no account is available, counts as not being on the
				// China endpoint.
				isChina = SessionManager.getAccountInfo().getEndpoint().isLocation1();
			} catch (Exception ignored) {
			}
			if (isChina) {
				String iconData = getString("iconData");
				if (iconData != null) {
					try {
						icon = pickLocalized("iconChina", "iconChina2x", new JSONObject(iconData));
					} catch (JSONException e) {
					}
				}
			}
			if (StringHelper.isEmpty(icon))
				icon = pickLocalized("iconUrl", "iconUrl2x", toJObject());
		}

		return icon;
	}

	/**
	 * The "data" field holds JSON text. Text that fails to parse yields an empty JCountryData, so
	 * callers never get null.
	 */
	public JCountryData getData() {
		if (data == null)
			try {
				data = new JCountryData(getString("data", ""));
			} catch (JSONException e) {
				data = new JCountryData(new JSONObject());
			}
		return data;
	}

	/**
	 * For example, on a China device with only "iconUrl" present, the 2x lookup misses and
	 * "iconUrl" is returned. If neither key exists, "" is returned.
	 */
	private static String pickLocalized(String keyNormal, String keyRetina, JSONObject json) {
		boolean isChina = My.Device.isChinaDevice();
		String keyThis = isChina ? keyRetina : keyNormal;
		String keyAlt = isChina ? keyNormal : keyRetina;
		String value = json.optString(keyThis, null);
		if (value == null)
			value = json.optString(keyAlt, "");
		return value;
	}

	/**
	 * Only the first array element is used. An empty array, a missing array, or an element that
	 * fails to build all give an empty JCountryTranslation.
	 */
	public JCountryTranslation getTranslation() {
		if (translation == null) {
			JSONArray translations = getJsonArray("countryTranslations");
			if (translations != null && 0 < translations.length()) {
				try {
					translation = new JCountryTranslation(translations.getJSONObject(0));
				} catch (Exception ignored) {
				}
			}
			if (translation == null) {
				translation = new JCountryTranslation();
			}
		}
		return translation;
	}

	public int getSortKey() {
		// -1 marks "not read yet". A negative value stored in the JSON is re-read on each call.
		if (sortKey < 0)
			sortKey = getInt("sortKey", 0);

		return sortKey;
	}

	private String shortName;
	private String name;
	private String icon;
	private JCountryData data;
	private JCountryTranslation translation;
	private int sortKey = -1;
}
