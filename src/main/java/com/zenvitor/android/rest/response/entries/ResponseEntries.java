/*
 * Wraps a server reply whose JSON body carries an integer "err" code and an "entries" array, and
 * turns that array into ServerEntry objects. withError treats the reply as failed if any of these
 * hold: the HTTP result is not successful, the parent check fails, the body is missing, or "err"
 * is nonzero.
 */
package com.zenvitor.android.rest.response.entries;

import com.zenvitor.android.common.rest.response.ResponsePost;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.entries.ServerEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEntries extends ResponsePost {

    public ResponseEntries(int statusCode, Map<String, List<String>> headers, byte[] bytes)
            throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, bytes);
    }

    public static ResponseEntries create(int statusCode, Map<String, List<String>> headers, byte[] bytes)
            throws UnsupportedEncodingException, JSONException {
        return new ResponseEntries(statusCode, headers, bytes);
    }

    public int getError() {
        // optInt gives 0 when "err" is absent or not numeric, so a body without the key reads as
        // having no error.
        return json.optInt("err");
    }

    public List<ServerEntry> getEntries() throws JSONException {
        // optJSONArray yields null when "entries" is missing or is not an array, and that value
        // goes straight to parseList. The name argument is ignored, and each element object
        // becomes one ServerEntry.
        return JsonHelper.parseList(json.optJSONArray("entries"), new JsonEntry.IListCreator<ServerEntry>() {
            @Override
            public ServerEntry createItem(String name, JSONObject json) {
                return new ServerEntry(json);
            }

            @Override
            public List<ServerEntry> createList() {
                return new ArrayList<>();
            }
        });
    }

    @Override
    public boolean withError() {
        // The order matters: json == null is tested before getError, which dereferences json, so a
        // missing body returns true instead of throwing.
        return !isSuccessful() || super.withError() || json == null || getError() != 0;
    }
}
