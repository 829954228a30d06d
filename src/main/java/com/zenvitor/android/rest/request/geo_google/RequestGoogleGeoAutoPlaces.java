/*
 * Sends the typed text as the input parameter to the autocomplete path. The inherited setLocation
 * can add a location parameter to bias the results.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.zenvitor.android.controller.ProfileSource;

/**
 * Place predictions for typed text, optionally biased to a location.
 */
public class RequestGoogleGeoAutoPlaces extends GoogleGeoRequest {

    public RequestGoogleGeoAutoPlaces(ProfileSource source, EGeoApiType apiType) {
        super(source, apiType);
    }

    @Override
    protected String getPath() {
        return "maps/api/place/autocomplete/json";
    }

    /**
     * A repeat call replaces the earlier input.
     */
    public void setInput(String input) {
        setParameter("input", input);
    }
}
