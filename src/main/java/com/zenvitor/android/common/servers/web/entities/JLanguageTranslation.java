/*
 * Reads a language's translated names from JSON: the title, short title, spoken title and locale
 * as plain strings, and a JSON string under "Data" that is parsed into JTranslationData. Each
 * value is read once and cached, and missing keys become "".
 */
package com.zenvitor.android.common.servers.web.entities;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class JLanguageTranslation extends JsonEntry {
    public JLanguageTranslation(JSONObject value) {
        super(value);
    }

    public JLanguageTranslation() {
        super();
    }

    private String title;
    public String getTitle(){
        // Because "" is not null, a missing title is cached as "" and the key is not read again.
        if (title == null)
            title = optString("Title", "");
        return title;
    }

    private String rawData;
    private String getRawData(){
        if (rawData == null)
            rawData = optString("Data", "");
        return rawData;
    }

    private String locale;
    public String getLocale(){
        if (locale == null)
            locale = optString("Locale", "");
        return locale;
    }

    private String spokenTitle;
    public String getSpokenTitle(){
        if (spokenTitle == null)
            spokenTitle = optString("TitleSpoken", "");
        return spokenTitle;
    }

    private JTranslationData translationData;
    public JTranslationData getTranslationData(){
        if (translationData == null) {
            String data = getRawData();
            try {
                // Text that fails to parse leaves an empty JTranslationData, so callers never see
                // JSONException.
                translationData = new JTranslationData(data);
            } catch (JSONException e) {
                translationData = new JTranslationData();
            }
        }
        return translationData;
    }

    private String shortTitle;
    public String getShortTitle(){
        if (shortTitle == null)
            shortTitle = optString("TitleShort", "");
        return shortTitle;
    }
}
