package com.zenvitor.android.rest.request.geo_google;

/**
 * Which host answers Google geo requests: Google itself, its mainland China host, or the app's
 * own server, which forwards the request.
 */
public enum EGeoApiType {
    DEFAULT,
    CHINA,
    PROXY
}
