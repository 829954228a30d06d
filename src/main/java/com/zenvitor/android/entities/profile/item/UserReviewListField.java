/*
 * Pairs a profile property name with a default list of UserReview objects through
 * PropertyPrototype.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.UserReview;

import java.util.List;

public class UserReviewListField extends PropertyPrototype<List<UserReview>> {
    public UserReviewListField(String aName, List<UserReview> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
