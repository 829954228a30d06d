/*
 * One latitude and longitude pair, in degrees, read from lat and lng. A missing key leaves 0.0,
 * the Java default for doubles.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

public class GooglePlaceLocation {
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
