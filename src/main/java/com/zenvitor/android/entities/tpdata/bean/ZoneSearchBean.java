/*
 * Carries the state of one zone search between Android components as a Parcelable. It holds the
 * minimum zone, a bottom-level flag string, a display name, a zone level, a data source and
 * location data. type takes one of the TYPE_ values, and dataSource takes one of the SOURCE_
 * values. The Parcel writer and reader must keep the same order of fields.
 */
package com.zenvitor.android.entities.tpdata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenvitor.android.help_classes.ActivityGetLocationData;

public class ZoneSearchBean implements Parcelable {
    /**
     * Field initialisers run first, so this body repeats their defaults; the literals 0 and 1
     * equal TYPE_COUNTRY and SOURCE_SEARCH.
     */
    public ZoneSearchBean(){
        minimumZone = "";
        isBottom = "";
        showZoneName = "";
        type = 0;
        dataSource = 1;
        locationData = new ActivityGetLocationData();
    }

    public String minimumZone = "";

    public String isBottom = "";

    public String showZoneName = "";

    /**
     * Zone level, from TYPE_COUNTRY (0) up to TYPE_COUNTY (3).
     */
    public int type = TYPE_COUNTRY;

    public int dataSource = SOURCE_SEARCH;

    public ActivityGetLocationData locationData;

    public static final int TYPE_COUNTRY = 0;

    public static final int TYPE_PROVINCE = 1;

    public static final int TYPE_CITY = 2;

    public static final int TYPE_COUNTY = 3;

    public static final int SOURCE_HISTORY = 0;

    public static final int SOURCE_SEARCH = 1;

    public static final String ISBOTTOM = "0";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; writeParcelable needs locationData to be
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(minimumZone);
        dest.writeString(isBottom);
        dest.writeString(showZoneName);
        dest.writeInt(type);
        dest.writeInt(dataSource);
        dest.writeParcelable(locationData,flags);
    }

    protected ZoneSearchBean(Parcel in) {
        minimumZone = in.readString();
        isBottom = in.readString();
        showZoneName = in.readString();
        type = in.readInt();
        dataSource = in.readInt();
        // Uses ActivityGetLocationData's class loader so the nested Parcelable can be rebuilt.
        locationData = in.readParcelable(ActivityGetLocationData.class.getClassLoader());
    }

    public static final Creator<ZoneSearchBean> CREATOR = new Creator<ZoneSearchBean>() {
        @Override
        public ZoneSearchBean createFromParcel(Parcel in) {
            return new ZoneSearchBean(in);
        }

        @Override
        public ZoneSearchBean[] newArray(int size) {
            return new ZoneSearchBean[size];
        }
    };
}
