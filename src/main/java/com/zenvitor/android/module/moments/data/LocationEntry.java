/*
 * Coordinates plus an optional address string kept under the address key.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.rest.request.geo_google.GooglePlaceLocation;

import org.json.JSONObject;

public class LocationEntry extends LatLngEntry {
    private String address;

    public LocationEntry() {
    }

    public LocationEntry(JSONObject json) {
        super(json);
    }

    public LocationEntry(GooglePlaceLocation location) {
        super(location);
    }

    /**
     * A null value removes the key rather than storing null.
     */
    public void setAddress(String value) {
        address = value;
        if (value == null)
            remove("address");
        else
            put("address", value);
    }

    /**
     * A missing address stays null, so it is read again on each call.
     */
    public String getAddress() {
        if (address == null)
            address = getString("address");
        return address;
    }

}
