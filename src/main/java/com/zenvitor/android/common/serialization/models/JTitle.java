/*
 * Holds one text with its language, transcription and meaning, plus comments and transliterations
 * per language, and moves them to and from a JSON object. The JSON constructor reads the keys
 * text, trans, lang, mean, comments and translit, and toJObject writes those same keys, so
 * toJObject's output can be read back by the constructor. Comments live in a Comments object whose
 * map the comment accessors read and change directly.
 */
package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text in one language with its transcription, meaning, comments per language and
 * transliterations per language.
 */
public class JTitle implements JsonHelper.IJson {
    protected String text;
    protected String transcription;
    protected String language;
    protected String meaning;
    protected Comments comments;
    protected Map<String, String> transliterations;

    public JTitle() {
        text = "";
        transcription = "";
        language = "";
        meaning = "";
        comments = new Comments(null);
        transliterations = JsonHelper.parseStringMap(null);
    }

    /**
     * A missing string key gives an empty string; members must not be null, since it is read
     * without a check.
     */
    public JTitle(JSONObject members) {
        text = members.optString("text", "");
        transcription = members.optString("trans", "");
        language = members.optString("lang", "");
        meaning = members.optString("mean", "");
        comments = new Comments(members.optJSONObject("comments"));
        transliterations = JsonHelper.parseStringMap(members.optJSONObject("translit"));
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public String getTranscription() {
        return transcription;
    }

    public void setTranscription(String value) {
        transcription = value;
    }

    public String getLanguage() {
        return language;
    }

    public String getMeaning() {
        return meaning;
    }

    public Comments getComments() {
        return comments;
    }

    public String getComment(String language) {
        return comments.getMap().get(language);
    }

    /**
     * Writes into the Comments map itself, so the change appears in the next toJObject.
     */
    public void setComment(String language, String value) {
        comments.getMap().put(language, value);
    }

    public Set<String> getCommentLanguages() {
        return comments.getMap().keySet();
    }

    public String getTransliteration(String language) {
        return transliterations.get(language);
    }

    /**
     * Writes the same six keys the JSON constructor reads, each under its short name.
     */
    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("text", text);
        jo.put("trans", transcription);
        jo.put("lang", language);
        jo.put("mean", meaning);
        jo.put("comments", comments.toJObject());
        jo.put("translit", new JSONObject(transliterations));
        return jo;
    }
}
