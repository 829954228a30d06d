/*
 * Ties a profile key holding a LocationDescription list to a profile; everything beyond
 * construction comes from MemberG2Items.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.LocationDescription;

import java.util.List;

/**
 * List property of LocationDescription items.
 */
public class LocationDescriptionListProperty extends MemberG2Items<PropertyPrototype<List<LocationDescription>>> {
    /**
     * Takes any PropertyPrototype of a LocationDescription list, not a dedicated list-field type.
     */
    public LocationDescriptionListProperty(PropertyPrototype<List<LocationDescription>> prototype, ProfileBase body) {
        super(prototype, body);
    }
}
