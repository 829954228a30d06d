/*
 * Holds the values of one host offer as strings and passes them between Android components through
 * a Parcel. Every field starts as "", and the Parcel constructor reads the 17 values in the exact
 * order writeToParcel writes them. Most getters turn null into "". getCountry, getProvince,
 * getCity, getService and getDateSure return the field as stored, null included.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HostModel implements Parcelable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public static field that Android finds by the name CREATOR; createFromParcel hands the
	 * Parcel to the protected constructor.
	 */
	public static final Parcelable.Creator<HostModel> CREATOR = new Parcelable.Creator<HostModel>() {

		@Override
		public HostModel createFromParcel(Parcel in) {
			return new HostModel(in);
		}

		@Override
		public HostModel[] newArray(int size) {
			return new HostModel[size];
		}
	};

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * The "" initializers apply to new HostModel(). A Parcel-built object overwrites them, so a
	 * null written on the other side arrives as null.
	 */
	private String country = "";
	private String province = "";
	private String city = "";
	private String dist = "";
	private String service = "";
	private String sex = "";
	private String allow = "";
	private String share = "";
	private String sleep = "";
	private String gallery = "";
	private String guest = "";
	private String address = "";
	private String tel = "";
	private String message = "";
	private String areaId = "";
	private String mapAddress = "";
	private String dateSure = "";

	public String getCountry() {
		return country;
	}

	/**
	 * Setters store their argument unchanged, null included; only some getters map null back to
	 * "".
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return (province == null || "".equals(province)) ? province : province;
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

	/**
	 * Public empty constructor for building a model field by field with the setters.
	 */
	public HostModel() {
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSex() {
		// Example: after setSex(null) this returns "", while getCountry() after setCountry(null)
		// returns null.
		return (sex == null || "".equals(sex)) ? "" : sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAllow() {
		return (allow == null || "".equals(allow)) ? "" : allow;
	}

	public void setAllow(String allow) {
		this.allow = allow;
	}

	public String getShare() {
		return (share == null || "".equals(share)) ? "" : share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getSleep() {
		return (sleep == null || "".equals(sleep)) ? "" : sleep;
	}

	public void setSleep(String sleep) {
		this.sleep = sleep;
	}

	public String getGallery() {
		return (gallery == null || "".equals(gallery)) ? "" : gallery;
	}

	public void setGallery(String gallery) {
		this.gallery = gallery;
	}

	public String getGuest() {
		return (guest == null || "".equals(guest)) ? "" : guest;
	}

	public void setGuest(String guest) {
		this.guest = guest;
	}

	public String getAddress() {
		return (address == null || "".equals(address)) ? "" : address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return (tel == null || "".equals(tel)) ? "" : tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMessage() {
		return (message == null || "".equals(message)) ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDist() {
		return (dist == null || "".equals(dist)) ? "" : dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getAreaId() {
		return (areaId == null || "".equals(areaId)) ? "" : areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getMapAddress() {
		// Checks only null, but an empty value returns "" either way, so the result matches the
		// other defaulting getters.
		return mapAddress == null ? "" : mapAddress;
	}

	public void setMapAddress(String mapAddress) {
		this.mapAddress = mapAddress;
	}

	public String getDateSure() {
		return dateSure;
	}

	public void setDateSure(String dateSure) {
		this.dateSure = dateSure;
	}

	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings.
		return 0;
	}

	/**
	 * Reads in declaration order, the same order writeToParcel uses; a field added to one method
	 * and not the other shifts every value after it.
	 */
	protected HostModel(Parcel in){
		country = in.readString();
		province = in.readString();
		city = in.readString();
		dist = in.readString();
		service = in.readString();
		sex = in.readString();
		allow = in.readString();
		share = in.readString();
		sleep = in.readString();
		gallery = in.readString();
		guest = in.readString();
		address = in.readString();
		tel = in.readString();
		message = in.readString();
		areaId = in.readString();
		mapAddress = in.readString();
		dateSure = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Seventeen writes, one per field; writeString accepts null.
		out.writeString(country);
		out.writeString(province);
		out.writeString(city);
		out.writeString(dist);
		out.writeString(service);
		out.writeString(sex);
		out.writeString(allow);
		out.writeString(share);
		out.writeString(sleep);
		out.writeString(gallery);
		out.writeString(guest);
		out.writeString(address);
		out.writeString(tel);
		out.writeString(message);
		out.writeString(areaId);
		out.writeString(mapAddress);
		out.writeString(dateSure);
	}
}
