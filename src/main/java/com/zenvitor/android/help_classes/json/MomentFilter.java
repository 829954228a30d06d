/*
 * Keeps the settings a moment search is filtered by: a chosen position, the device's current
 * location, a place, an address, a filter text and two flags. It turns them into JSON and back.
 * toJson always writes the flags and writes the other values only when set. fromJson reads
 * whatever keys are present and, after a parse error, returns what it had read by then.
 */
package com.zenvitor.android.help_classes.json;

import android.location.Location;
import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.module.moments.data.LocationEntry;
import com.zenvitor.android.module.moments.data.PlaceEntry;

import org.json.JSONObject;

public class MomentFilter {

    private LocationEntry position;
    private LocationEntry currentLocation;
    private PlaceEntry location;
    private String address;
    private String filter;
    private boolean askPerm;
    private boolean showNtm;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public PlaceEntry getLocation() {
        return location;
    }

    public void setLocation(PlaceEntry location) {
        this.location = location;
    }

    public LocationEntry getPosition() {
        return position;
    }

    public void setPosition(LocationEntry position) {
        this.position = position;
    }

    /**
     * Replaces the position with a new entry built from the given values and returns it, so the
     * caller holds the same object that is stored.
     */
    public LocationEntry updatePosition(String address, double longitude, double latitude) {
        LocationEntry le = new LocationEntry();
        le.setLongitude(longitude);
        le.setLatitude(latitude);
        le.setAddress(address);
        this.position = le;
        return le;
    }

    public LocationEntry getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Only longitude and latitude are copied from the Android Location; null clears the current
     * location and returns null.
     */
    public LocationEntry setCurrentLocation(Location location) {
        if (location == null)
            currentLocation = null;
        else {
            currentLocation = new LocationEntry();
            currentLocation.setLongitude(location.getLongitude());
            currentLocation.setLatitude(location.getLatitude());
        }
        return currentLocation;
    }

    public boolean isAskPerm() {
        return askPerm;
    }

    public void setAskPerm(boolean askPerm) {
        this.askPerm = askPerm;
    }

    public boolean isShowNtm() {
        return showNtm;
    }

    public void setShowNtm(boolean showNtm) {
        this.showNtm = showNtm;
    }

    public static String toJson(MomentFilter filter) {
        JSONObject jroot = new JSONObject();
        try {
            jroot.put("askPerm", filter.isAskPerm());
            jroot.put("showNtm", filter.isShowNtm());
            // address is written whenever it is non-null, including "", but filter only when
            // non-empty, so an empty filter reads back as null.
            if (filter.getAddress() != null)
                jroot.put("address", filter.getAddress());
            if (filter.getPosition() != null)
                jroot.put("position", filter.getPosition().toJObject());
            if (filter.getLocation() != null)
                jroot.put("location", filter.getLocation().toJObject());
            if (filter.getCurrentLocation() != null)
                jroot.put("currLocation", filter.getCurrentLocation().toJObject());
            if (!TextUtils.isEmpty(filter.getFilter()))
                jroot.put("filter", filter.getFilter());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return jroot.toString();
    }

    public static MomentFilter fromJson(String json) {
        MomentFilter filter = new MomentFilter();
        try {
            JSONObject jroot = new JSONObject(json);
            // optBoolean returns false for missing flags, so JSON without them reads as false.
            filter.askPerm = jroot.optBoolean("askPerm");
            filter.showNtm = jroot.optBoolean("showNtm");
            if (jroot.has("address"))
                filter.address = jroot.optString("address");
            if (jroot.has("position"))
                filter.position = new LocationEntry(jroot.optJSONObject("position"));
            if (jroot.has("location"))
                filter.location = new PlaceEntry(jroot.optJSONObject("location"));
            if (jroot.has("filter"))
                filter.filter = jroot.optString("filter");
            if (jroot.has("currLocation"))
                filter.currentLocation = new LocationEntry(jroot.optJSONObject("currLocation"));
        } catch (Exception e) {
            // A parse failure is logged and the partly filled filter is returned.
            AppLogger.logUntaggedError(e);
        }
        return filter;
    }

}
