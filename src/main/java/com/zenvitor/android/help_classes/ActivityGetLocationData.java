/*
 * Carries one picked place between activities inside a Parcel. The Parcel constructor reads ten
 * strings and then the int in the same order that writeToParcel writes them. Adding, removing or
 * reordering a field in one method without the other shifts every later value. CREATOR is what
 * Android uses to rebuild the object when the extra is read back. The rest is getters and setters
 * that check nothing.
 */
package com.zenvitor.android.help_classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location picked on the location screens, handed between activities as the "location" extra.
 * type is the level of the pick: 0 country, 1 province, 2 city, 3 county.
 */
public class ActivityGetLocationData implements Parcelable {
	private String source;
	private String address;
	private String addressLine;
	private String city;
	private String region;
	private String country;
	private String countryCode;
	private String postalCode;
	private String district;
	private String formattedAddress;
	/**
	 * Stays 0 when setType is never called, which the class comment's scale reads as country
	 * level.
	 */
	private int type;

	public ActivityGetLocationData() {
	}

	/**
	 * Strings that were null when written come back as null from readString, so unset fields
	 * survive the round trip.
	 */
	protected ActivityGetLocationData(Parcel in) {
		source = in.readString();
		address = in.readString();
		addressLine = in.readString();
		city = in.readString();
		region = in.readString();
		country = in.readString();
		countryCode = in.readString();
		postalCode = in.readString();
		district = in.readString();
		formattedAddress = in.readString();
		type = in.readInt();
	}

	/**
	 * Both methods only construct; newArray returns an array of nulls of the given size.
	 */
	public static final Creator<ActivityGetLocationData> CREATOR = new Creator<ActivityGetLocationData>() {
		@Override
		public ActivityGetLocationData createFromParcel(Parcel in) {
			return new ActivityGetLocationData(in);
		}

		@Override
		public ActivityGetLocationData[] newArray(int size) {
			return new ActivityGetLocationData[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the constructor above, string by string and then the int last.
		dest.writeString(source);
		dest.writeString(address);
		dest.writeString(addressLine);
		dest.writeString(city);
		dest.writeString(region);
		dest.writeString(country);
		dest.writeString(countryCode);
		dest.writeString(postalCode);
		dest.writeString(district);
		dest.writeString(formattedAddress);
		dest.writeInt(type);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressLine() {
		return addressLine;
	}

	public void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
