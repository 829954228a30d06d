/*
 * Holds the fields of a trip as strings and lets it pass between screens as a Parcelable.
 * writeToParcel writes the eleven fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. CREATOR is what the platform calls to rebuild an instance, and its
 * newArray sizes arrays of them.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The trip being added or edited, handed from step to step in a bundle. Every value is kept as the
 * text the steps collect and send.
 */
public class TravelModel implements Parcelable {
	private String country;
	private String province;
	private String city;
	private String dist;
	private String areaId;
	private String guest;
	private String sex;
	private String service;
	private String arrival_time;
	private String departure_time;
	private String message;

	public TravelModel() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
	 * one side without the other shifts every later value into the wrong field.
	 */
	protected TravelModel(Parcel in) {
		country = in.readString();
		province = in.readString();
		city = in.readString();
		dist = in.readString();
		areaId = in.readString();
		guest = in.readString();
		sex = in.readString();
		service = in.readString();
		arrival_time = in.readString();
		departure_time = in.readString();
		message = in.readString();
	}

	/**
	 * Parcelable requires this public static field named CREATOR; without it, unmarshalling the
	 * object from a Bundle or Intent fails.
	 */
	public static final Creator<TravelModel> CREATOR = new Creator<TravelModel>() {
		@Override
		public TravelModel createFromParcel(Parcel in) {
			return new TravelModel(in);
		}

		@Override
		public TravelModel[] newArray(int size) {
			return new TravelModel[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it as null, so fields that were never
		// set come back as null after the round trip.
		dest.writeString(country);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(dist);
		dest.writeString(areaId);
		dest.writeString(guest);
		dest.writeString(sex);
		dest.writeString(service);
		dest.writeString(arrival_time);
		dest.writeString(departure_time);
		dest.writeString(message);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getGuest() {
		return guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/**
	 * The dates are kept as the collected text; no format is parsed or checked here.
	 */
	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
