/*
 * Builds a phrasebook header from a JSON object by reading its id, type and localized texts, then
 * reports whether the type marks it as free or premium.
 */
package com.zenvitor.android.common.entities.products;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.models.EntriesText;

import org.json.JSONObject;

public class PhrasebookHeader {
	/**
	 * These type codes are compared by equality, not as bits, so any other type value makes both
	 * isFree and isPremium return false; that includes the 0 a missing key gives.
	 */
	final static int FLAG_FREE = 1;
	final static int FLAG_PREMIUM = 2;
	
	private final EntriesText texts;
	private final int id;
	private final int type;

	/**
	 * optInt yields 0 when id or type is missing or not numeric.
	 */
	public PhrasebookHeader(JSONObject json) {
		id = json.optInt("id");
		type = json.optInt("type");
		
		// the English text, if present, becomes the default one
		EntriesText entries = new EntriesText(json.optJSONObject("texts"));
		String enName = entries.getText("en");
		if (!TextUtils.isEmpty(enName)) {
			entries.setDefaultText(enName);
		}
		
		texts = entries;
	}
	
	public int getId() {
		return id;
	}
	
	public EntriesText getTexts() {
		return texts;
	}
	
	public boolean isPremium() {
		return type == FLAG_PREMIUM;
	}
	
	public boolean isFree() {
		return type == FLAG_FREE;
	}
}
