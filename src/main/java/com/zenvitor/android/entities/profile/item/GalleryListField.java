/*
 * Prototype for a list property of GalleryFlags, holding the property name and the list it starts
 * from.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.GalleryFlags;

import java.util.List;

public class GalleryListField  extends PropertyPrototype<List<GalleryFlags>> {
    public GalleryListField(String aName, List<GalleryFlags> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
