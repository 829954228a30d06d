/*
 * Holds a translation's source, language pair, transliteration and provider as strings and
 * converts them to and from JSON under the keys "source", "from", "to", "translit" and "provider".
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationInfo implements JsonHelper.IJson {
    private String source;
    private String fromLang;
    private String toLang;
    private String translit;
    private String provider;

    /**
     * Reads four keys but not "provider", so the provider stays null here; a null object leaves
     * all fields null, while missing keys become empty strings.
     */
    static public TranslationInfo fromJson(JSONObject object) {
        TranslationInfo errorInfo = new TranslationInfo();

        if (object != null) {
            errorInfo.setSource(object.optString("source", ""));
            errorInfo.setFromLang(object.optString("from", ""));
            errorInfo.setToLang(object.optString("to", ""));
            errorInfo.setTranslit(object.optString("translit", ""));
        }

        return errorInfo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFromLang() {
        return fromLang;
    }

    public void setFromLang(String fromLang) {
        this.fromLang = fromLang;
    }

    public String getToLang() {
        return toLang;
    }

    public void setToLang(String toLang) {
        this.toLang = toLang;
    }

    public void setTranslit(String value) {
        this.translit = value;
    }

    public String getTranslit() {
        return this.translit;
    }

    /**
     * No getter exists, so toJObject is the only reader of this value.
     */
    public void setProvider(String value) {
        this.provider = value;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        // Null values, including a provider that was never set, are left out, so serializing an
        // instance from fromJson gives no "provider" key.
        JSONObject errorObject = new JSONObject();

        errorObject.put("source", getSource());
        errorObject.put("from", getFromLang());
        errorObject.put("to", getToLang());
        errorObject.put("translit", getTranslit());
        errorObject.put("provider", provider);

        return errorObject;
    }

}
