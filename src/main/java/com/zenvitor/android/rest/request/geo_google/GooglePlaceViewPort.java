/*
 * The box around a place, given as its northeast and southwest corners, each a
 * GooglePlaceLocation. A corner whose key is missing stays null after parsing.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

public class GooglePlaceViewPort {
    @SerializedName("northeast")
    private GooglePlaceLocation northEast;
    @SerializedName("southwest")
    private GooglePlaceLocation southWest;

    public GooglePlaceLocation getNorthEast() {
        return northEast;
    }

    public GooglePlaceLocation getSouthWest() {
        return southWest;
    }
}
