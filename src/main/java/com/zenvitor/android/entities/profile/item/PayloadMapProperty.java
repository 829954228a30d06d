/*
 * Specialises MapProperty for PayloadEntry values, encoding each one with toJson and decoding each
 * key's nested JSON object with PayloadEntry.fromJson.
 */
package com.zenvitor.android.entities.profile.item;

import java.util.Map;

import com.zenvitor.android.common.payloads.PayloadEntry;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadMapProperty extends MapProperty<PayloadEntry, PropertyPrototype<Map<String, PayloadEntry>>> {
    public PayloadMapProperty(PropertyPrototype<Map<String, PayloadEntry>> prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected Object encodePayload(PayloadEntry pe) throws JSONException {
        return pe.toJson();
    }

    protected PayloadEntry decodePayload(JSONObject obj, String key) {
        // A key whose value is missing or is not a JSON object is decoded from an empty JSONObject
        // instead, so fromJson never receives null here, and MapProperty drops the key only if
        // fromJson itself returns null.
        JSONObject objPayload = obj.optJSONObject(key);
        if (objPayload == null)
            return PayloadEntry.fromJson(new JSONObject());
        return PayloadEntry.fromJson(objPayload);
    }

    @Override
    protected Object encodeEntry(PayloadEntry value) throws JSONException {
        return encodePayload(value);
    }

    @Override
    protected PayloadEntry decodeEntry(JSONObject obj, String key) {
        return decodePayload(obj, key);
    }
}
