/*
 * Read-only accessors over a JSON object. Each getter reads one key and falls back to a fixed
 * default of 0, false or "" when the key is missing. EMPTY is built without any JSON.
 */
package com.zenvitor.android.common.rest.response;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class MetaUserResponse extends JsonEntry {

    public static final MetaUserResponse EMPTY = new MetaUserResponse();

    public MetaUserResponse(){}

    public MetaUserResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getObsolete(){
        return optInt("obsolete", 0);
    }

    public boolean hasMore(){
        return optBoolean("hasMore", false);
    }

    public String getToken(){
        return optString("token", "");
    }

    /**
     * Where the next page of the list starts; "" at the end.
     */
    public String getCursor(){
        return optString("cursor", "");
    }

    public int getStatus(){
        return optInt("status", 0);
    }

    /**
     * Reads the "success" key independently of getStatus; a missing key gives false.
     */
    public boolean isSuccess(){
        return optBoolean("success", false);
    }
}
