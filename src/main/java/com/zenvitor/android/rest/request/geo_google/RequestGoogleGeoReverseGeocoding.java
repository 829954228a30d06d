/*
 * Reverse geocoding sends its coordinates as latlng instead of location.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.zenvitor.android.controller.ProfileSource;

import java.util.Locale;

/**
 * Addresses at a location.
 */
public class RequestGoogleGeoReverseGeocoding extends GoogleGeoRequest {

    public RequestGoogleGeoReverseGeocoding(ProfileSource source, EGeoApiType apiType) {
        super(source, apiType);
    }

    @Override
    protected String getPath() {
        return "maps/api/geocode/json";
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        // Does not call super, so no location parameter is added. Locale.US keeps the dot, giving
        // for example "1.500000,2.000000".
        setParameter("latlng", String.format(Locale.US, "%f,%f", latitude, longitude));
    }
}
