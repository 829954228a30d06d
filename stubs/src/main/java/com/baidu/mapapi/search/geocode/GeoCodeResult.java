package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): the result of an address lookup.
 */
public class GeoCodeResult extends SearchResult {
}

