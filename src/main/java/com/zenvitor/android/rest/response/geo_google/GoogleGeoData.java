/*
 * Gson fills each field from the JSON key named in its SerializedName. The getters override the
 * base class, so its status checks read these values. A key absent from a reply leaves its field
 * null; an autocomplete reply, for example, fills only predictions and status.
 */
package com.zenvitor.android.rest.response.geo_google;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.android.rest.request.geo_google.GooglePlace;

import java.util.ArrayList;

public class GoogleGeoData extends GoogleGeoDataAbstract {

    @SerializedName("predictions")
    private ArrayList<GoogleAutoPlace> _autoPlaces;
    @SerializedName("results")
    private ArrayList<GooglePlace> _places;
    @SerializedName("result")
    private GooglePlace _placeDetails;
    @SerializedName("status")
    private String _status;

    @Override
    public ArrayList<GooglePlace> getPlaces() { return _places; }

    @Override
    public ArrayList<GoogleAutoPlace> getAutoPlaces() { return _autoPlaces; }

    @Override
    public GooglePlace getPlaceDetails() { return _placeDetails; }

    @Override
    public String getStatus() { return _status; }
}
