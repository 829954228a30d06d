/*
 * Translation of a phrase into one locale, built from a JSON object on top of JTitle, adding an
 * override meaning and a locale. FACTORY is the map builder that Phrase uses to parse its
 * translations keyed by language.
 */
package com.zenvitor.android.common.entities.phrasebook;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.models.JTitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhraseTranslation extends JTitle {
    private static final JSONObject EMPTY_JSON = new JSONObject();
    protected String overrideMeaning;
    protected String locale;

    protected PhraseTranslation() {}

    public PhraseTranslation(JSONObject members) {
        super(members);
        // Prefers "override_meaning", then "overmean", then an empty string; toJObject writes only
        // "overmean", so a round trip moves the value to that key.
        overrideMeaning = members.optString("override_meaning", members.optString("overmean", ""));
        locale = members.optString("locale", "");
    }

    public String getLocale() {
        return locale;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jo = super.toJObject();
        jo.put("overmean", overrideMeaning);
        jo.put("locale", locale);
        return jo;
    }

    static class ItemFactory implements JsonEntry.IMapCreator<String, PhraseTranslation> {
        private ItemFactory() {}

        @Override
        public Map<String, PhraseTranslation> createMap() {
            return new HashMap<>();
        }

        @Override
        public void addEntry(Map<String, PhraseTranslation> map, String key, JSONObject jsonObject) {
            // Null objects are skipped, so their keys are absent from the map and
            // Phrase.getTranslation falls back to another entry.
            if (jsonObject != null)
                map.put(key, new PhraseTranslation(jsonObject));
        }
    }

    public static final ItemFactory FACTORY = new ItemFactory();
}
