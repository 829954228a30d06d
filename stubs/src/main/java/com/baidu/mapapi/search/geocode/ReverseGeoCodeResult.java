package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the outside Baidu map SDK (not served by Maven Central): the result of a point lookup.
 */
public class ReverseGeoCodeResult extends SearchResult {
    /**
     * The SDK's AddressComponent also carries the province, city, district and street, but this
     * stub keeps only countryCode.
     */
    public static class AddressComponent {
        public int countryCode;
    }

    private String address;
    private LatLng location;
    private AddressComponent addressDetail;
    private String sematicDescription;
    private List<PoiInfo> poiList;

    void set(String address, LatLng location, AddressComponent addressDetail, String sematicDescription, List<PoiInfo> poiList) {
        this.address = address;
        this.location = location;
        this.addressDetail = addressDetail;
        this.sematicDescription = sematicDescription;
        this.poiList = poiList;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getSematicDescription() {
        return sematicDescription;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}

