package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

/**
 * Texts keyed by language code, with one default text under "def".
 */
public class EntriesText extends JsonEntry {
    private static final String DEFAULT_KEY = "def";

    public EntriesText() {
    }

    public EntriesText(JSONObject json) {
        super(json);
    }

    /**
     * The text for the language, or null when there is none.
     */
    public String getText(String language) {
        return language == null ? null : getString(language);
    }

    public void setText(String language, String text) {
        put(language, text);
    }

    /**
     * Sets the default text.
     */
    public void setText(String text) {
        setDefaultText(text);
    }

    public String getDefaultText() {
        return getString(DEFAULT_KEY);
    }

    public void setDefaultText(String text) {
        put(DEFAULT_KEY, text);
    }

    public String getLocalized(String language) {
        return getText(language);
    }

    public String getDefault() {
        return getDefaultText();
    }
}
