package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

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

    /**
     * The default text.
     */
    public String getText() {
        return getDefaultText();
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

    /**
     * True when no text is given at all.
     */
    public boolean isNoButtons() {
        return size() == 0;
    }

    public EntriesText getButtonsText() {
        return this;
    }

    /**
     * The texts by language code, without the default text.
     */
    public Map<String, String> getTranslations() {
        Map<String, String> result = new LinkedHashMap<>();
        for (Iterator<String> it = toJObject().keys(); it.hasNext(); ) {
            String key = it.next();
            if (!DEFAULT_KEY.equals(key))
                result.put(key, getString(key, ""));
        }
        return result;
    }

    /**
     * The language whose text is the default text; "" when none is.
     */
    public String getOriginalLanguage() {
        String original = getDefaultText();
        if (original != null) {
            for (Map.Entry<String, String> entry : getTranslations().entrySet()) {
                if (original.equals(entry.getValue()))
                    return entry.getKey();
            }
        }
        return "";
    }
}
