/*
 * Wraps an HTTP geo reply and parses its body with Gson into the requested GoogleGeoDataAbstract
 * subclass on first use. Every getter and both status checks read that one cached result.
 * isSuccessful needs both HTTP success and an OK body status. isNeedRetry flags CHINA-type
 * requests that got a 404 or a denied status.
 */
package com.zenvitor.android.rest.response.geo_google;

import com.zenvitor.android.rest.request.geo_google.EGeoApiType;
import com.zenvitor.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.android.rest.request.geo_google.GooglePlace;
import com.zenvitor.android.rest.response.GsonResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseGoogleGeo<T extends GoogleGeoDataAbstract> extends GsonResponse {

    private final Class<T> _aClass;
    private final EGeoApiType _apiType;
    /**
     * Parsed body; it stays null until the first getMembers call fills it.
     */
    private GoogleGeoDataAbstract _members;

    public ResponseGoogleGeo(Class<T> aClass, int statusCode, Map<String, List<String>> headers, byte[] bytes, EGeoApiType apiType) {
        super(statusCode, headers, bytes);
        _aClass = aClass;
        _apiType = apiType;
    }

    private GoogleGeoDataAbstract getMembers() {
        if (_members == null) {
            try {
                _members = fromJson(_aClass);
            } catch (UnsupportedEncodingException e) {
                // If decoding fails, an empty GoogleGeoData takes its place, so the getters return
                // null and isOK is false instead of an exception reaching callers.
                _members = new GoogleGeoData();
            }
        }

        return _members;
    }

    public ArrayList<GoogleAutoPlace> getAutoPlaces() {
        return getMembers().getAutoPlaces();
    }


    public ArrayList<GooglePlace> getPlaces() {
        return getMembers().getPlaces();
    }


    public GooglePlace getPlaceDetails() {
        return getMembers().getPlaceDetails();
    }

    @Override
    public boolean isSuccessful() {
        // HTTP success alone is not enough: the body status must also be "OK" or "ZERO_RESULTS".
        return super.isSuccessful() && getMembers().isOK();
    }

    public boolean isNeedRetry() {
        // Only the CHINA API type can ask for a retry. For it, either an HTTP 404 (the numeric
        // status from the response base) or a REQUEST_DENIED body status is enough.
        return (getApiType() == EGeoApiType.CHINA) && (isNotFound() || getMembers().isDenied());
    }

    private boolean isNotFound() {
        return getStatus() == 404;
    }

    private EGeoApiType getApiType() {
        return _apiType;
    }

}
