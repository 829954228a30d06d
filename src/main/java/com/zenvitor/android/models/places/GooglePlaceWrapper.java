/*
 * Adapts an IGooglePlace into display strings and into PlaceEntry or LocationEntry objects for
 * callers. All data is read through getTitle and getSubtitle or straight from the wrapped place.
 * Subclasses can override these getters and the conversions to supply their own values, and
 * getKind tells the two variants apart (0 here).
 */
package com.zenvitor.android.models.places;

import android.text.TextUtils;

import com.zenvitor.android.module.moments.data.GeometryEntry;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;
import com.zenvitor.android.rest.request.geo_google.IGooglePlace;

public class GooglePlaceWrapper {
    private final IGooglePlace place;

    public GooglePlaceWrapper(IGooglePlace place) {
        this.place = place;
    }

    public String getTitle() {
        return place.getTitle();
    }

    public String getSubtitle() {
        return place.getSecondaryText();
    }

    /**
     * Copies every field straight from the wrapped place, so place must be non-null.
     */
    public PlaceEntry toDetails() {
        PlaceEntry details = new PlaceEntry();
        details.setName(place.getTitle());
        details.setPlaceId(place.getPlaceID());
        details.setAddress(place.getFormattedAddress());
        details.setGeo(new GeometryEntry(place.getGeometry()));
        details.setVicinity(place.getVicinity());
        details.setTimezone(place.getUtcOffset());
        details.setAddresses(place.getAddressComponents());
        details.setTypes(place.getTypes());
        return details;
    }

    /**
     * Requires a place with non-null geometry. The address is set to the combined label, not the
     * formatted address.
     */
    public LocationEntry toLocation() {
        LocationEntry entry = new LocationEntry(place.getGeometry().getLocation());
        String locationTitle = buildLabel();
        entry.setAddress(locationTitle);
        return entry;
    }

    public int getKind() {
        return 0;
    }

    /**
     * Uses the overridable getters. For title "Cafe" and subtitle "Main St" the result is "Cafe,
     * Main St". An empty or null subtitle yields just "Cafe".
     */
    public String buildLabel() {
        String subtitle = getSubtitle();
        StringBuilder stringBuilder = new StringBuilder(getTitle());
        if (!TextUtils.isEmpty(subtitle))
            stringBuilder.append(String.format(", %s", subtitle));
        return stringBuilder.toString();
    }

    public IGooglePlace getPlace() {
        return place;
    }
}
