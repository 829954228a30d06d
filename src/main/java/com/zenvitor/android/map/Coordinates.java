/*
 * An immutable pair of latitude and longitude in degrees, returned by every conversion in
 * CoordinateConverter.
 */
package com.zenvitor.android.map;

/**
 * A latitude and longitude pair in degrees.
 */
public class Coordinates {
    private final double latitude;
    private final double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
