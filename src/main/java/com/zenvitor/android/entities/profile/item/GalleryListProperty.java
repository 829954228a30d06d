package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

/**
 * List property of GalleryFlags items bound to a GalleryListField.
 */
public class GalleryListProperty extends MemberIItems<GalleryListField> {
    public GalleryListProperty(GalleryListField prototype, ProfileBase body) {
        super(prototype, body);
    }
}
