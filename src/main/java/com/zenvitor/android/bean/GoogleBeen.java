package com.zenvitor.android.bean;

/**
 * A place picked on the Google map: its name, address, coordinates and how it was located.
 */
public class GoogleBeen {
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private int locationType;

	/**
	 * Forgets the previous pick before a new one is filled in.
	 */
	public void clearDate() {
		name = null;
		address = null;
		latitude = 0;
		longitude = 0;
		locationType = 0;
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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}
}
