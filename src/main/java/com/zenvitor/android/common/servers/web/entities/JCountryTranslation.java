/*
 * Holds a country translation whose text sits as a JSON string under "Data", with a second such
 * string under "Local". Each string is read once, parsed lazily into JTranslationData and cached.
 * Text that fails to parse gives an empty JTranslationData instead of an exception.
 */
package com.zenvitor.android.common.servers.web.entities;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class JCountryTranslation extends JsonEntry {
    public JCountryTranslation(JSONObject value) {
        super(value);
    }

    public JCountryTranslation() {
        super();
    }

    private String data;
    private String getRawData(){
        if (data == null)
            data = optString("Data", "");
        return data;
    }

    private JTranslationData translationData;
    public JTranslationData getTranslationData(){
        if (translationData == null) {
            String data = getRawData();
            try {
                translationData = new JTranslationData(data);
            } catch (JSONException e) {
                translationData = new JTranslationData();
            }
        }
        return translationData;
    }

    /**
     * Returns the same cached object as getTranslationData.
     */
    public JTranslationData getData() {
        return getTranslationData();
    }

    private JTranslationData localData;
    /**
     * The name in the country's own language, parsed once from the "Local" string like "Data".
     */
    public JTranslationData getLocal() {
        if (localData == null) {
            try {
                localData = new JTranslationData(optString("Local", ""));
            } catch (JSONException e) {
                localData = new JTranslationData();
            }
        }
        return localData;
    }
}
