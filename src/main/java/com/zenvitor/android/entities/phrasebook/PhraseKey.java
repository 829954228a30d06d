/*
 * Holds the numeric ids that locate a phrase (book, category, phrase and item) and exposes them as
 * a provider key, an IPhraseId and JSON. The key is the book id alone. The JSON carries the book,
 * category and phrase ids but not the item id.
 */
package com.zenvitor.android.entities.phrasebook;

import com.zenvitor.android.common.data_access_layer.providers.IKey;
import com.zenvitor.android.common.entities.phrasebook.IPhraseId;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhraseKey implements IKey, IPhraseId, JsonHelper.IJson {

    private int bookId;
    private int categoryId;
    private int phraseId;
    private int itemId;

    @Override
    public Object getKey() {
        return getBookKey();
    }

    public PhraseKey() {
    }

    /**
     * Fills bookId from the phrase's source language, categoryId from its target language and
     * phraseId from its id; itemId stays 0.
     */
    public PhraseKey(SpannedPhrase phrase) {
        bookId = phrase.getSourceLang();
        categoryId = phrase.getTargetLang();
        phraseId = phrase.getId();
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int phrasebookId) {
        this.bookId = phrasebookId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPhraseId() {
        return phraseId;
    }

    public void setPhraseId(int phraseId) {
        this.phraseId = phraseId;
    }

    @Override
    public int getId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject JSON = new JSONObject();
        // A failing put is only logged, so the returned object may hold fewer than the three keys.
        try {
            JSON.put("phraseBookId", getBookId());
            JSON.put("categoryId", getCategoryId());
            JSON.put("phraseId", getPhraseId());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return JSON;
    }

    public Integer getBookKey() {
        return getBookId();
    }
}
