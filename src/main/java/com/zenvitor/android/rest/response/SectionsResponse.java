/*
 * Wraps a sections reply whose "data" field holds JSON as text. The constructor parses the body,
 * getData extracts that text once, and getSections parses it into SectionItems on the first call
 * and caches the result. Body parse errors are logged, not thrown.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.tutorials.Section;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EntityListCreator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionsResponse extends JsonBodyResponse {

    public static class SectionItems{
        private final int count;
        private final List<Section> items;
        public SectionItems(String jSonString) throws JSONException {
            // getJSONObject throws when "sections" is missing or is not an object, unlike the opt
            // reads that follow.
            JSONObject json = new JSONObject(jSonString).getJSONObject("sections");
            this.count = json.optInt("count");
            // "items" is read as its string form and then parsed again as an array.
            this.items = parseItems(json.optString("items"));
        }

        public List<Section> getItems() {
            return items;
        }

        private List<Section> parseItems(String jsonString) throws JSONException {
            return JsonHelper.parseList(toJsonArray(jsonString), new EntityListCreator());
        }

        // Malformed item lists are treated as empty
        private JSONArray toJsonArray(String jsonString){
            JSONArray json;
            try {
                json = new JSONArray(jsonString);
            }catch (JSONException e){
                json = new JSONArray();
            }
            return json;
        }
    }

    private JSONObject json;
    private String data;
    private SectionItems sectionItems;

    protected SectionsResponse(int code, byte[] body) {
        super(code, body);
        try {
            json = parseBody();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    public String getData() {
        if (data == null) {
            // The result is cached after the first call. It is "" when the body did not parse or
            // lacks "data", and getSections then throws because "" is not a JSON object.
            if (json != null)
                data = json.optString("data", "");
            else
                data = "";
        }
        return data;
    }

    public SectionItems getSections() throws JSONException {
        // A failed parse leaves sectionItems null, so the next call tries again.
        if (sectionItems == null)
            sectionItems = new SectionItems(getData());
        return sectionItems;
    }


    public static SectionsResponse create(int code, byte[] body) {
        return new SectionsResponse(code, body);
    }
}
