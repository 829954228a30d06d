package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): a point of interest.
 */
public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}

