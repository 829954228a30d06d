package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): receives lookup results.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}

