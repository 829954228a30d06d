/*
 * Base for parsed geo replies. Its getters return null, or an empty status, unless a subclass
 * overrides them. isOK and isDenied classify the reply only by its status string.
 */
package com.zenvitor.android.rest.response.geo_google;

import com.zenvitor.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.android.rest.request.geo_google.GooglePlace;

import java.util.ArrayList;

public abstract class GoogleGeoDataAbstract {

    private static final String STATUS_OK = "OK";
    private static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    private static final String STATUS_DENIED = "REQUEST_DENIED";

    public ArrayList<GooglePlace> getPlaces() { return null; }

    public ArrayList<GoogleAutoPlace> getAutoPlaces() { return null; }

    public GooglePlace getPlaceDetails() { return null; }

    /**
     * The empty default makes isOK and isDenied both false for an instance that does not override
     * this.
     */
    public String getStatus() { return ""; }

    public boolean isOK() {
        String status = this.getStatus();
        // "OK" matches in any letter case but "ZERO_RESULTS" only exactly, so a reply with an
        // empty result set still counts as OK. A null status gives false because the constant is
        // the receiver of equals.
        return STATUS_OK.equalsIgnoreCase(status) || STATUS_ZERO_RESULTS.equals(status);
    }

    public boolean isDenied() {
        return STATUS_DENIED.equalsIgnoreCase(getStatus());
    }
}
