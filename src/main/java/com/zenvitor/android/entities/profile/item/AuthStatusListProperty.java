/*
 * Converts each element of a JSON array list property to and from AuthStatus, supplying the
 * per-item hooks that ListField drives while it handles the list as a whole.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.AuthStatus;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class AuthStatusListProperty extends ListField<AuthStatus, AuthStatusListField> {

    public AuthStatusListProperty(AuthStatusListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * optJSONObject yields null for an index that is out of range or holds something other than a
     * JSON object, and that null is passed straight to AuthStatus.fromJson.
     */
    protected AuthStatus readItem(JSONArray array, int index) {
        return AuthStatus.fromJson(array.optJSONObject(index));
    }

    protected Object itemToJson(AuthStatus status) throws JSONException {
        return status.toJObject();
    }

    @Override
    protected AuthStatus createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(AuthStatus item) throws JSONException {
        return itemToJson(item);
    }
}
