package com.zenvitor.android.map;

/**
 * A latitude and longitude pair in degrees.
 */
public class LatLng2 {
    private final double latitude;
    private final double longitude;

    public LatLng2(double latitude, double longitude) {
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
