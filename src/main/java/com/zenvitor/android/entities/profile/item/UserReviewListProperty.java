/*
 * Supplies the per-item hooks for a ListField of UserReview items, decoding each array element
 * with UserReview.fromJson and encoding each item with toJson.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.UserReview;

import org.json.JSONArray;
import org.json.JSONException;

public class UserReviewListProperty extends ListField<UserReview, UserReviewListField> {

    public UserReviewListProperty(UserReviewListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected Object itemToJson(UserReview review) throws JSONException {
        return review.toJson();
    }

    /**
     * A missing or non-object element reaches UserReview.fromJson as null, because optJSONObject
     * returns null for it.
     */
    protected UserReview readItem(JSONArray array, int index) {
        return UserReview.fromJson(array.optJSONObject(index));
    }

    @Override
    protected UserReview createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(UserReview item) throws JSONException {
        return itemToJson(item);
    }
}
