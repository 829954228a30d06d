/*
 * Gson fills these fields from one result object. Absent keys stay null, or 0 for utc_offset. The
 * title and secondary-text getters choose among name, vicinity and address to suit whichever kind
 * of reply the place came from.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A place of a nearby search, geocoding or details reply.
 */
public class GooglePlace implements IGooglePlace {
    @SerializedName("name")
    private String name;
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("formatted_address")
    private String formattedAddress;
    @SerializedName("vicinity")
    private String vicinity;
    @SerializedName("geometry")
    private GooglePlaceGeometry geometry;
    @SerializedName("utc_offset")
    private int utcOffset;
    @SerializedName("address_components")
    private List<GoogleAddressComponent> addressComponents;
    @SerializedName("types")
    private List<String> types;

    /**
     * The name, or the address for a geocoding result, which has no name.
     */
    @Override
    public String getTitle() {
        return name != null ? name : formattedAddress;
    }

    @Override
    public String getSecondaryText() {
        // Vicinity comes first. Otherwise the address is used, but only when the name is the
        // title, so the address is never shown twice. A result with neither vicinity nor name gets
        // null.
        return vicinity != null ? vicinity : (name != null ? formattedAddress : null);
    }

    @Override
    public String getPlaceID() {
        return placeId;
    }

    @Override
    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * This setter and setAddressComponents are the only shown code that changes a place after Gson
     * has filled it.
     */
    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    @Override
    public GooglePlaceGeometry getGeometry() {
        return geometry;
    }

    @Override
    public String getVicinity() {
        return vicinity;
    }

    @Override
    public int getUtcOffset() {
        return utcOffset;
    }

    @Override
    public List<GoogleAddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public void setAddressComponents(List<GoogleAddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }
}
