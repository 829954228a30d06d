/*
 * Puts an autocomplete prediction behind the IGooglePlace interface, so predictions and full
 * places can be read the same way. Fields whose key is missing from the reply stay null, and
 * members with no source in a prediction return fixed empty values.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An autocomplete prediction. It carries no geometry or address parts; those come from a details
 * request for its place id.
 */
public class GoogleAutoPlace implements IGooglePlace {
    @SerializedName("description")
    private String description;
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("structured_formatting")
    private Formatting formatting;
    @SerializedName("types")
    private List<String> types;

    private static class Formatting {
        @SerializedName("main_text")
        String mainText;
        @SerializedName("secondary_text")
        String secondaryText;
    }

    @Override
    public String getTitle() {
        // Falls back to the description when structured_formatting or its main_text is missing, so
        // the title is null only when the description is null too.
        return formatting != null && formatting.mainText != null ? formatting.mainText : description;
    }

    @Override
    public String getSecondaryText() {
        // Null when the reply has no structured_formatting.
        return formatting != null ? formatting.secondaryText : null;
    }

    @Override
    public String getPlaceID() {
        return placeId;
    }

    @Override
    public String getFormattedAddress() {
        return description;
    }

    @Override
    public GooglePlaceGeometry getGeometry() {
        return null;
    }

    @Override
    public String getVicinity() {
        return null;
    }

    @Override
    public int getUtcOffset() {
        // Always 0, because a prediction has no utc_offset field.
        return 0;
    }

    @Override
    public List<GoogleAddressComponent> getAddressComponents() {
        return null;
    }

    @Override
    public List<String> getTypes() {
        return types;
    }
}
