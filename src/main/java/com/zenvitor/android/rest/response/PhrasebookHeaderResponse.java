/*
 * Reads a reply that lists phrasebook headers. The constructor parses the body object and then
 * calls clearBody, and getHeaders turns the "headers" array into PhrasebookHeader objects on the
 * first call and caches the list. A single static creator serves all instances, since it holds no
 * state.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.entities.products.PhrasebookHeader;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.help_classes.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookHeaderResponse extends ResponseJson {

    /**
     * createItem ignores key and builds each header from its JSON object alone, while createList
     * supplies a fresh ArrayList for each conversion.
     */
    private final static JsonEntry.IListCreator<PhrasebookHeader> headerCreator = new JsonEntry.IListCreator<PhrasebookHeader>() {
        @Override
        public List<PhrasebookHeader> createList() {
            return new ArrayList<>();
        }

        @Override
        public PhrasebookHeader createItem(String key, JSONObject json) {
            return new PhrasebookHeader(json);
        }
    };

    private final JSONObject body;
    private List<PhrasebookHeader> headers;

    protected PhrasebookHeaderResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(responseCode, headers, body);
        this.body = parseJson(body);
        clearBody();
    }

    public static PhrasebookHeaderResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new PhrasebookHeaderResponse(responseCode, headers, body);
    }

    public List<PhrasebookHeader> getHeaders() {
        if (headers == null) {
            try {
                headers = JsonHelper.toList(body.optJSONArray("headers"), headerCreator);
            } catch (Exception e) {
                // Any exception from the conversion is logged and replaced by an empty list. That
                // list is cached, so later calls neither retry nor throw.
                headers = new ArrayList<>();
                AppLogger.logUntaggedError(e);
            }
        }
        return headers;
    }
}
