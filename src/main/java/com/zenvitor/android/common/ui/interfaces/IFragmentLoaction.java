/*
 * Contract for a fragment that displays a location, either from point details or from coordinates
 * with a label, and accepts location data to handle.
 */
package com.zenvitor.android.common.ui.interfaces;

public interface IFragmentLoaction {
	public void showLocation(String pointId, String pointType, int version, String city,
			String country, String label);

	public void showLocationLabel(String latitude, String longitude, String label);

	public void handleLocation(Object locationId, Object locationData);
}
