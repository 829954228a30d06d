/*
 * Holds a phrasebook reply whose body is a JSON array and offers several views of it: categories
 * built with the root or sub creator, whole phrasebooks, and a map keyed by id. The array is
 * parsed once in the constructor, before clearBody runs. Each getter walks it again on every call
 * and returns a new collection, so nothing is cached.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookResponse extends ResponseJson {

    private final JSONArray items;

    protected PhrasebookResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(responseCode, headers, body);
        this.items = parseJsonArray(body);
        clearBody();
    }

    public static PhrasebookResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new PhrasebookResponse(responseCode, headers, body);
    }

    public List<PhraseCategory> getCategoryEntries(){
        // Each element becomes a PhraseCategory whose nested items are built by rootCreator, and
        // the key argument is unused.
        return JsonHelper.toList(items, new JsonEntry.IListCreator<PhraseCategory>() {
            @Override
            public List<PhraseCategory> createList() {
                return new ArrayList<>();
            }

            @Override
            public PhraseCategory createItem(String key, JSONObject json) {
                return new PhraseCategory(json, PhraseCategory.rootCreator);
            }
        });
    }

    public List<PhraseBook> getPhraseBooks(){
        // This is the same walk as in getCategoryEntries, except that each element is read as a
        // whole PhraseBook.
        return JsonHelper.toList(items, new JsonEntry.IListCreator<PhraseBook>() {
            @Override
            public List<PhraseBook> createList() {
                return new ArrayList<>();
            }

            @Override
            public PhraseBook createItem(String key, JSONObject json) {
                return new PhraseBook(json);
            }
        });
    }

    public List<CategoryItemBase> getCategories(){
        // getCategories and getCategoryList differ only in the creator they use: subCreator here,
        // and rootCreator in getCategoryList.
        return JsonHelper.toList(items, PhraseCategory.subCreator);
    }

    public List<CategoryItemBase> getCategoryList(){
        return JsonHelper.toList(items, PhraseCategory.rootCreator);
    }

    public Map<Integer, CategoryItemBase> getCategoryMap() throws JSONException {
        // The map is keyed by each item's own getId, not by the key the helper passes in.
        return JsonHelper.toMap(items, new JsonEntry.IMapCreator<Integer, CategoryItemBase>() {
            @Override
            public Map<Integer, CategoryItemBase> createMap() {
                return new HashMap<>();
            }

            @Override
            public void addEntry(Map<Integer, CategoryItemBase> target, Integer key, JSONObject json) {
                // An element with a "subItems" member becomes a category and any other element
                // becomes a phrase. For example, two elements, one with "subItems" and one
                // without, give a map holding a PhraseCategory and a SpannedPhrase. When elements
                // share an id, only the later one remains, because put replaces the earlier entry.
                CategoryItemBase item = json.has("subItems")
                        ? new PhraseCategory(json, PhraseCategory.rootCreator)
                        : new SpannedPhrase(json);
                target.put(item.getId(), item);
            }
        });
    }

}
