/*
 * Moment metadata over JSON: category and language lists, popular and report marks, saved place
 * entries and the device geolocation. Getters parse their key once and cache the result. Setters
 * replace the cache and rewrite the key, except that a null or empty place list or a null
 * geolocation removes its key instead.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentInfoEntry extends JsonEntry {
    private List<String> categories;
    private List<String> languages;
    private Integer popular;
    private Integer report;
    private LocationEntry geolocation;

    public MomentInfoEntry(JSONObject json) {
        super(json);
    }

    public MomentInfoEntry() {
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or remove
     * items.
     */
    public List<String> getCategories() {
        if (categories == null)
            categories = Arrays.asList(JsonHelper.toStringArray(getJSONArray("cats")));
        return categories;
    }

    public List<String> getLanguages() {
        if (languages == null)
            languages = Arrays.asList(JsonHelper.toStringArray(getJSONArray("langs")));
        return languages;
    }

    /**
     * The list must be non-null; its items are copied one by one into a new JSONArray under cats,
     * while the field keeps the caller's list.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
        JSONArray jcategories = new JSONArray();
        for (String category : this.categories)
            jcategories.put(category);
        put("cats", jcategories);
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
        JSONArray jlanguages = new JSONArray();
        for (String language : languages)
            jlanguages.put(language);
        put("langs", jlanguages);
    }

    /**
     * Only ever writes 1; setReport works the same way under the report key.
     */
    public void setPopular() {
        popular = 1;
        put("popular", popular);
    }

    public void setReport() {
        report = 1;
        put("report", report);
    }

    /**
     * Returns location info saved together with moment
     *
     * @return list of place data
     */
    public List<PlaceEntry> getLocations() {
        // Each JSON object in the location collection becomes a PlaceEntry through
        // locationCreator, and the list is cached after the first call.
        if (locations == null)
            locations = JsonHelper.toList(getCollection("location"), locationCreator);
        return locations;
    }

    /**
     * Set location information associated with moment
     *
     * @param locations list of place entries
     */
    public void setLocations(List<PlaceEntry> locations) {
        this.locations = locations;
        // Removing the key for an empty list keeps an empty location array out of the JSON.
        if (this.locations == null || this.locations.isEmpty())
            remove("location");
        else
            put("location", this.locations);
    }

    /**
     * Returns information about devices geolocation
     *
     * @return geolocation
     */
    public LocationEntry getGeolocation() {
        // Stays null, and is checked again on later calls, when the key is absent or does not hold
        // a JSON object.
        if (geolocation == null && has("geolocation")) {
            JSONObject jgeolocation = optJSONObject("geolocation");
            if (jgeolocation != null)
                geolocation = new LocationEntry(jgeolocation);
        }
        return geolocation;
    }

    /**
     * Set device's geolocation information associated with moment
     *
     * @param geolocation device's geolocation information
     */
    public void setGeolocation(LocationEntry geolocation) {
        this.geolocation = geolocation;
        if (this.geolocation == null)
            remove("geolocation");
        else
            put("geolocation", this.geolocation.toJObject());
    }

    private List<PlaceEntry> locations;

    /**
     * Shared static creator: createList returns an ArrayList, and createItem wraps each JSON
     * object as a PlaceEntry, ignoring its key.
     */
    private final static JsonEntry.IListCreator<PlaceEntry> locationCreator = new JsonEntry.IListCreator<PlaceEntry>() {
        @Override
        public List<PlaceEntry> createList() {
            return new ArrayList<PlaceEntry>();
        }

        @Override
        public PlaceEntry createItem(String k, JSONObject json) {
            return new PlaceEntry(json);
        }
    };
}
