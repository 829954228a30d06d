/*
 * Place record built field by field, usually from Google place data. Each setter caches its value
 * and writes it under a short key, and the address and place id can also be read back lazily from
 * the JSON. Geometry and address components are nested as their own JSON entries.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.rest.request.geo_google.GoogleAddressComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class PlaceEntry extends JsonEntry {
    private String name;
    private String address;
    private GeometryEntry geo;
    private String placeId;
    private String vicinity;
    private Integer timezone;

    private List<AddressComponentEntry> addresses;


    public PlaceEntry() {
        super(new JSONObject());
    }

    public PlaceEntry(JSONObject json) {
        super(json);
    }

    public void setName(String name) {
        this.name = name;
        put("name", this.name);
    }

    /**
     * Reads the address once; setAddress overwrites both the cache and the key.
     */
    public String getAddress() {
        if (address == null)
            address = getString("address");
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        put("address", this.address);
    }

    /**
     * geo must be non-null; GeometryEntry.toJObject writes loc and vp before the result is stored
     * under geo.
     */
    public void setGeo(GeometryEntry geo) {
        this.geo = geo;
        put("geo", this.geo.toJObject());
    }

    public String getPlaceId() {
        if (placeId == null)
            placeId = getString("pid");
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
        put("pid", this.placeId);
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
        put("vic", this.vicinity);
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
        put("tz", timezone);
    }

    /**
     * data must be non-null; null elements are skipped, so a list of three with one null gives two
     * entries under addresses.
     */
    public void setAddresses(List<GoogleAddressComponent> data) {
        List<AddressComponentEntry> addresses = new ArrayList<AddressComponentEntry>(data.size());
        AddressComponentEntry tmp = null;
        for (GoogleAddressComponent address : data) {
            if (address != null) {
                tmp = new AddressComponentEntry(address);
                addresses.add(tmp);
            }
        }
        this.addresses = addresses;
        put("addresses", JsonHelper.toJSONArray((Collection) this.addresses));
    }

    /**
     * Types are written only to the JSON; no field caches them.
     */
    public void setTypes(List<String> types) {
        put("tps", JsonHelper.toJSONArray(types));
    }

    /**
     * Static creator that wraps each JSON object as an AddressComponentEntry, ignoring its key.
     */
    private final static JsonEntry.IListCreator<AddressComponentEntry> addressCreator = new JsonEntry.IListCreator<AddressComponentEntry>() {
        @Override
        public List<AddressComponentEntry> createList() {
            return new ArrayList<AddressComponentEntry>();
        }

        @Override
        public AddressComponentEntry createItem(String k, JSONObject json) {
            return new AddressComponentEntry(json);
        }
    };

}
