/*
 * Parses a documents reply in create and also serves as its own list creator. createList supplies
 * an ArrayList, and createItem turns each JSON object into a JUserDocument through parseDocument.
 * getErr reads the numeric error field.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.servers.chat.JUserDocument;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDocumentsResponse extends ResponseJson implements JsonEntry.IListCreator {
    private JSONObject json;

    @Override
    public Object createItem(String s, JSONObject jsonObject) {
        return parseDocument(s, jsonObject);
    }

    private UserDocumentsResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    public static UserDocumentsResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        UserDocumentsResponse response = new UserDocumentsResponse(code, headers, body);
        response.json = parseJson(body);
        return response;
    }

    @Override
    public List<JUserDocument> createList() {
        return new ArrayList<JUserDocument>();
    }

    public JUserDocument parseDocument(String s, JSONObject jsonObject) {
        return new JUserDocument(jsonObject);
    }

    public int getErr(){
        // 0 when "err" is absent or not numeric.
        return json.optInt("err");
    }
}
