/*
 * Fetches one place by its id through the details path, sending the id as the placeid parameter.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.zenvitor.android.controller.ProfileSource;

/**
 * Details of one place by its place id.
 */
public class RequestGoogleGeoPlaceDetails extends GoogleGeoRequest {

    public RequestGoogleGeoPlaceDetails(ProfileSource source, EGeoApiType apiType) {
        super(source, apiType);
    }

    @Override
    protected String getPath() {
        return "maps/api/place/details/json";
    }

    public void setPlaceID(String placeId) {
        // A repeat call replaces the earlier id instead of adding a second one.
        setParameter("placeid", placeId);
    }
}
