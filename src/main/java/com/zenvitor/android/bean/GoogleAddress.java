package com.zenvitor.android.bean;

/**
 * Coordinates of the address last resolved on the Google map.
 */
public class GoogleAddress {
	private double latitude;
	private double longitude;

	public void clearData() {
		latitude = 0;
		longitude = 0;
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
}
