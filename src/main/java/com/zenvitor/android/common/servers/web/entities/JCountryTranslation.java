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
    /**
     * Parsed once from the "Data" string. Empty or malformed data gives an empty JTranslationData
     * instead of an exception, and that result is cached.
     */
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
}
