/*
 * Wraps one sticker id string that is read from and written to JSON under the key "stk_id".
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerRef implements JsonHelper.IJson {

    private String stickerId;

    /**
     * A null object leaves the id null, which toJObject then omits; a present object without the
     * key yields an empty string.
     */
    static public StickerRef fromJson(JSONObject errorObject) {
        StickerRef errorInfo = new StickerRef();

        if (errorObject != null) {
            errorInfo.setStickerId(errorObject.optString("stk_id", ""));
        }

        return errorInfo;
    }

    public String getStickerId() {
        return stickerId;
    }

    /**
     * Returns this so creation and serialization can chain, e.g. new
     * StickerRef().setStickerId(id).toJObject().
     */
    public StickerRef setStickerId(String eCode) {
        this.stickerId = eCode;
        return this;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject errorObject = new JSONObject();

        errorObject.put("stk_id", getStickerId());
        return errorObject;
    }
}
