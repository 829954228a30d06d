/*
 * Holds one address part that Gson reads from a Google reply: its long name, its short name and
 * its type tags. Any field whose key is absent stays null.
 */
package com.zenvitor.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleAddressComponent {
    @SerializedName("long_name")
    private String longName;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("types")
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}
