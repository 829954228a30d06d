package com.zenvitor.android.common.models.vocabs;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

/**
 * A vocab in one language: its text, transcription and comment, and whether it is shown.
 */
public class VocabTranslation extends JsonEntry {

	public VocabTranslation(JSONObject json) {
		super(json);
	}

	public String getText() {
		return getString("Text", "");
	}

	public String getTranscription() {
		return getString("Transcription", "");
	}

	/**
	 * The comment in the language when comments are given per language, else the one comment.
	 */
	public String getComment(String language) {
		JSONObject comments = getJObject("Comments");
		if (comments != null && language != null && comments.has(language))
			return comments.optString(language, "");
		return getString("Comment", "");
	}

	public EVocabTranslationState getState() {
		return EVocabTranslationState.fromValue(getInt("State", EVocabTranslationState.ENABLE.getValue()));
	}
}
