/*
 * Parses a body that is a JSON array and turns each element into a VocabList on request. A body
 * that is not a valid array is logged and replaced by an empty array, so construction never throws
 * for bad content.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.entities.vocabs.VocabList;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VocabListsResponse extends ResponseJson {

    /**
     * createItem delegates to createVocabList, which maps a null element object to null instead of
     * a VocabList.
     */
    private static class VocabListCreator implements JsonEntry.IListCreator {
        @Override
        public Object createItem(String folder, JSONObject json) {
            return createVocabList(folder, json);
        }

        @Override
        public List<IVocabList> createList() {
            return new ArrayList<IVocabList>();
        }

        public VocabList createVocabList(String folder, JSONObject json) {
            return json == null ? null : new VocabList(json);
        }
    }

    private JSONArray json;

    public VocabListsResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
        try {
            json = parseJsonArray(body);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            json = new JSONArray();
        }
    }

    public List<IVocabList> getVocabLists() {
        // The array is parsed again on every call, since the list is not cached.
        return JsonHelper.parseList(json, new VocabListCreator());
    }

}
