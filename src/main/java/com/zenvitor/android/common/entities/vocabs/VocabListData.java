package com.zenvitor.android.common.entities.vocabs;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;

public class VocabListData extends JsonEntry {
	public VocabListData(String json) throws JSONException {
		super(json);
	}
	
	/**
	 * Состояние набора слов (например, включено ли показ собственной фразы)
	 */
	public int getState() {
		// A missing State key reads as 0; bit value 2 turns on the own-phrase item in VocabList.
		return getInt("State", 0);
	}
}
