package com.baidu.mapapi.model;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): a point in degrees of latitude and longitude.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

