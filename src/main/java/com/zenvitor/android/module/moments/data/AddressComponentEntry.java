/*
 * JSON record of one address component, built from a GoogleAddressComponent or from existing JSON;
 * each setter keeps the value in a field and writes it under a short key.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.rest.request.geo_google.GoogleAddressComponent;

import java.util.List;

import org.json.JSONObject;

public class AddressComponentEntry extends JsonEntry {
    private String shortName;
    private String longName;
    private List<String> types;

    AddressComponentEntry() {
    }

    AddressComponentEntry(JSONObject json) {
        super(json);
    }

    /**
     * Copies the long name, short name and types; the argument must be non-null.
     */
    public AddressComponentEntry(GoogleAddressComponent address) {
        setLongName(address.getLongName());
        setShortName(address.getShortName());
        setTypes(address.getTypes());
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
        put("sname", this.shortName);
    }

    public void setLongName(String longName) {
        this.longName = longName;
        put("name", this.longName);
    }

    /**
     * The list is converted with JsonHelper.toJSONArray and stored under tps, while the field
     * keeps the caller's original list.
     */
    public void setTypes(List<String> types) {
        this.types = types;
        put("tps", JsonHelper.toJSONArray(this.types));
    }

}
