package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

/**
 * A message sent on the fly by the server: a reference name, an order and texts per language.
 */
public class JOTFMessage extends JsonEntry {

    public JOTFMessage(JSONObject json) {
        super(json);
    }

    public String getRefName() {
        return getString("refname", "");
    }

    public int getOrder() {
        return getInt("order", 0);
    }

    public EntriesText getTitle() {
        return new EntriesText(getJObject("title"));
    }

    public EntriesText getText() {
        return new EntriesText(getJObject("text"));
    }

    public EntriesText getButtons() {
        return new EntriesText(getJObject("buttons"));
    }
}
