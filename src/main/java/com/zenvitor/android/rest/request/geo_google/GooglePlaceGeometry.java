/*
 * Holds a place's point and its viewport box as Gson reads them from the geometry object. Either
 * one is null when its key is absent.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

public class GooglePlaceGeometry {
    @SerializedName("location")
    private GooglePlaceLocation location;
    @SerializedName("viewport")
    private GooglePlaceViewPort viewPort;

    public GooglePlaceLocation getLocation() {
        return location;
    }

    public GooglePlaceViewPort getViewPort() {
        return viewPort;
    }
}
