/*
 * A nearby search whose setLocation override always adds a fixed radius alongside the location.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.zenvitor.android.controller.ProfileSource;

/**
 * Places around a location, within 1000 metres.
 */
public class RequestGoogleGeoNearPlaces extends GoogleGeoRequest {

    public RequestGoogleGeoNearPlaces(ProfileSource source, EGeoApiType apiType) {
        super(source, apiType);
    }

    @Override
    protected String getPath() {
        return "maps/api/place/nearbysearch/json";
    }

    private static final String RADIUS = "1000";

    @Override
    public void setLocation(double latitude, double longitude) {
        super.setLocation(latitude, longitude);
        // The radius is set together with each location, so any request given a location carries
        // radius 1000. setParameter keeps it to a single entry across repeated calls.
        setParameter("radius", RADIUS);
    }
}
