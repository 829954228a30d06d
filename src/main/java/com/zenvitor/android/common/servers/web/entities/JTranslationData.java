/*
 * Parsed form of a translation string, giving its order name, value and transcription; each is
 * read on first use and cached.
 */
package com.zenvitor.android.common.servers.web.entities;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;

public class JTranslationData extends JsonEntry {
    /**
     * Throws JSONException for text that does not parse, and callers then use the no-argument
     * constructor.
     */
    public JTranslationData(String value) throws JSONException {
        super(value);
    }

    public JTranslationData() {
        super();
    }

    private String orderName;
    public String getOrderName() {
        if (orderName == null)
            orderName = getString("orderName");

        return orderName;
    }

    private String value;
    public String getValue() {
        if (value == null)
            value = optString("value", "");
        return value;
    }

    private String transcription;
    public String getTranscription() {
        if (transcription == null)
            transcription = optString("transcription", "");
        return transcription;
    }
}
