/*
 * Place-like item with no wrapped IGooglePlace: its title and subtitle come from fluent setters,
 * and its index is fixed at construction. getKind returns 1. toDetails returns null, and getPlace
 * returns the null passed to super. buildLabel still works because it calls the overridden
 * getters.
 */
package com.zenvitor.android.models.places;

import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;

public class NearbyLocationItem extends GooglePlaceWrapper {
    private String title;
    private String subtitle;
    private  LocationEntry location;
    private final int index;

    public NearbyLocationItem(int index) {
        // Passes null as the place, so inherited methods that read place directly must not be
        // reached without an override.
        super(null);
        this.index = index;
    }

    public NearbyLocationItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public NearbyLocationItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public PlaceEntry toDetails() {
        return null;
    }

    @Override
    public LocationEntry toLocation() {
        return location;
    }

    @Override
    public int getKind() {
        return 1;
    }

    public int getIndex() {
        return index;
    }
}
