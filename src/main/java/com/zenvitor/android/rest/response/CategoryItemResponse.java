/*
 * Holds a category reply whose body is a JSON array. The constructor parses it into items before
 * clearBody runs, and getCategoryItems turns that array into root-level category items.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryItemResponse extends ResponseJson {

    private final JSONArray items;

    protected CategoryItemResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(responseCode, headers, body);
        this.items = parseJsonArray(body);
        clearBody();
    }

    public static CategoryItemResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new CategoryItemResponse(responseCode, headers, body);
    }

    public List<CategoryItemBase> getCategoryItems(){
        // Builds a new list from items on every call and caches nothing, so a caller that needs
        // the same list twice should keep the result.
        return JsonHelper.toList(items, PhraseCategory.rootCreator);
    }
}
