package com.zenvitor.android.rest.request.geo_google;

import java.util.List;

/**
 * A place from a Google search, autocomplete or details reply.
 */
public interface IGooglePlace {
    String getTitle();

    String getSecondaryText();

    String getPlaceID();

    String getFormattedAddress();

    GooglePlaceGeometry getGeometry();

    String getVicinity();

    int getUtcOffset();

    List<GoogleAddressComponent> getAddressComponents();

    List<String> getTypes();
}
