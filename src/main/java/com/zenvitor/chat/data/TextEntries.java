/*
 * Maps string keys to EntriesText items and converts the map to and from a JSON object, each key
 * of which holds one item's JSON. Parsing goes through JsonHelper.parseMap with a creator that
 * supplies a HashMap and adds one EntriesText per key, and toJson writes every entry back under
 * its key.
 */
package com.zenvitor.chat.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.common.serialization.models.EntriesText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextEntries {

    private final static JsonEntry.IMapCreator<String, EntriesText> mapCreator = new JsonEntry.IMapCreator<String, EntriesText>() {
        @Override
        public Map<String, EntriesText> createMap() {
            return new HashMap<>();
        }

        @Override
        public void addEntry(Map<String, EntriesText> entriesTextMap, String s, JSONObject io) {
            EntriesText item = new EntriesText(io);
            entriesTextMap.put(s, item);
        }
    };
    private final Map<String, EntriesText> entries;

    public TextEntries() {
        entries = new HashMap<>();
    }

    public TextEntries(JSONObject jObj) {
        entries = JsonHelper.parseMap(jObj, mapCreator);
    }

    public EntriesText getEntry(final String index) {
        // Returns null for an unknown key.
        return entries.get(index);
    }

    public void putEntry(final String index, final EntriesText text) {
        // An existing key is overwritten; toJson follows HashMap iteration order, not insertion
        // order.
        entries.put(index, text);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, EntriesText> entry : entries.entrySet()) {
            object.put(entry.getKey(), entry.getValue().toJson());
        }
        return object;
    }
}
