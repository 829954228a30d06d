package com.zenvitor.android.common.models.vocabs;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a vocab: its flags (bit 1: disabled) and its translations by language code.
 */
public class VocabData extends JsonEntry {
	private Map<String, VocabTranslation> translations;

	public VocabData() {
	}

	public VocabData(String json) throws JSONException {
		super(json);
	}

	public int getFlags() {
		return getInt("Flags", 0);
	}

	/**
	 * Read once, in the order the data gives them; empty when there are none.
	 */
	public Map<String, VocabTranslation> getTranslations() {
		if (translations == null) {
			translations = new LinkedHashMap<>();
			JSONObject items = getJObject("Translations");
			if (items != null) {
				for (Iterator<String> it = items.keys(); it.hasNext(); ) {
					String language = it.next();
					JSONObject item = items.optJSONObject(language);
					if (item != null)
						translations.put(language, new VocabTranslation(item));
				}
			}
		}
		return translations;
	}
}
