/*
 * Keeps a coordinate pair in its JSON under lat and lon, caching each value in a boxed field that
 * stays null until it is set or first read.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.rest.request.geo_google.GooglePlaceLocation;

import org.json.JSONObject;

/**
 * Latitude and longitude
 */
public class LatLngEntry extends JsonEntry {
    /**
     * Boxed so that null means the value is not cached yet.
     */
    private Double latitude;
    private Double longitude;

	LatLngEntry(JSONObject json) {
        super(json);
    }

    LatLngEntry() {
    }

    /**
     * A null location leaves both keys unset.
     */
    LatLngEntry(GooglePlaceLocation location) {
        if (location != null) {
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
        }
    }

    /**
     * Setters write to the JSON and to the cached fields.
     */
    public void setLatitude(double latitude) {
        put("lat", latitude);
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        put("lon", longitude);
        this.longitude = longitude;
    }

    /**
     * Reads lat once through getDouble and then serves the cached value; the result is unboxed to
     * a primitive.
     */
    public double getLatitude() {
        if (latitude == null)
            latitude = getDouble("lat");

        return latitude;
    }

    public double getLongitude() {
        if (longitude == null)
            longitude = getDouble("lon");

        return longitude;
    }
}
