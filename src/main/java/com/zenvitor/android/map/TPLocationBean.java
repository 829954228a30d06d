/*
 * Holds a place that can be passed between components as a Parcel or stored as JSON. The parcel
 * constructor and writeToParcel use the same field order. The JSON form is produced and read by
 * Gson, and getCoordinates turns the two text coordinates into numbers.
 */
package com.zenvitor.android.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place shared in a booking or picked on a map. type says where the coordinates come from
 * (1 Google, 2 Baidu); latitude and longitude are kept as decimal strings. The JSON form uses the
 * field names as keys.
 */
public class TPLocationBean implements Parcelable {
    private int type;
    private String name;
    private String address;
    private String latitude;
    private String longitude;
    private int locationType;
    private String addressUrl;

    public TPLocationBean() {
    }

    /**
     * Reads in the exact order writeToParcel writes: int, four strings, int, string. Changing one
     * side alone shifts every later field.
     */
    protected TPLocationBean(Parcel in) {
        type = in.readInt();
        name = in.readString();
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        locationType = in.readInt();
        addressUrl = in.readString();
    }

    /**
     * Gives null for empty text or text that is not a JSON object.
     */
    public static TPLocationBean fromJsonString(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any Gson failure, such as malformed JSON, gives null. Keys not present leave the
            // field at its default.
            return new Gson().fromJson(json, TPLocationBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            // Goes through a Gson string so that the keys match the fields; Gson by default leaves
            // out fields that are null.
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            // Falls back to an empty object rather than null.
            return new JSONObject();
        }
    }

    /**
     * Null unless both coordinates are present and numeric.
     */
    public Coordinates getCoordinates() {
        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                // For example, "31.23" and "121.47" give Coordinates(31.23, 121.47). "abc" throws
                // and ends with null.
                return new Coordinates(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getAddressUrl() {
        return addressUrl;
    }

    public void setAddressUrl(String addressUrl) {
        this.addressUrl = addressUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(locationType);
        dest.writeString(addressUrl);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances through the parcel constructor.
     */
    public static final Creator<TPLocationBean> CREATOR = new Creator<TPLocationBean>() {
        @Override
        public TPLocationBean createFromParcel(Parcel in) {
            return new TPLocationBean(in);
        }

        @Override
        public TPLocationBean[] newArray(int size) {
            return new TPLocationBean[size];
        }
    };
}
