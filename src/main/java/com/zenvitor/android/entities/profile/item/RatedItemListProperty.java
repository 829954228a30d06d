package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

/**
 * List property of RatedItem items bound to a RatedItemListField.
 */
public class RatedItemListProperty extends MemberJ2Items<RatedItemListField> {
    public RatedItemListProperty(RatedItemListField prototype, ProfileBase body) {
        super(prototype, body);
    }
}
