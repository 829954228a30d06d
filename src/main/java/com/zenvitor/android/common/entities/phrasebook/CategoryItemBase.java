/*
 * Base of every phrase-tree node backed by JSON members. The id and text are read lazily from "id"
 * and "txt" and cached in fields, and a context set on the node is kept for subclasses. Subclasses
 * report whether they are a category, phrase or system item, and give their display text.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public abstract class CategoryItemBase extends JsonEntry {

    protected String cachedText;

    protected Integer cachedId;

    protected IPhraseContext context;

    public IPhraseContext getContext() {
        return context;
    }

    public void setContext(IPhraseContext context) {
        this.context = context;
    }

    protected CategoryItemBase() {
    }

    public CategoryItemBase(JSONObject members){
        super(members);
    }

    public int getId() {
        // Once the value is cached, later changes to the JSON members are not seen.
        if (cachedId == null)
            cachedId = getInt("id");
        return cachedId;
    }

    public String getText() {
        if (cachedText == null)
            cachedText = getString("txt");
        return cachedText;
    }

    public static enum ECategoryItemType {
        CATEGORY(0), PHRASE(1), SYSTEM(2);

        private final int value;

        public int getValue() {
            return value;
        }

        private ECategoryItemType(int value){
            this.value = value;
        }
    }

    public abstract void setBook(IPhraseBook book);

    public abstract ECategoryItemType getItemType();

    public abstract String getDisplayText();
}
