/*
 * Holds three integer ids and writes them to JSON under "phrasebook", "category" and "id"; only
 * serialization is defined here.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookItem implements JsonHelper.IJson {

    private int phrasebookId;
    private int categoryId;
    private int itemId;

    public int getPhrasebookId() {
        return phrasebookId;
    }

    public void setPhrasebookId(int iCode) {
        this.phrasebookId = iCode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int iCode) {
        this.categoryId = iCode;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int iCode) {
        this.itemId = iCode;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        // Ints are always written, so an id that was never set appears as 0 instead of being
        // omitted.
        JSONObject pobject = new JSONObject();

        pobject.put("phrasebook", getPhrasebookId());
        pobject.put("category", getCategoryId());
        pobject.put("id", getItemId());

        return pobject;
    }
}
