package com.zenvitor.android.map;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zenvitor.android.bean.GoogleBeen;

public class LocationBeanConverter
{
	/**
	 * Converts a PoiInfo or a GoogleBeen into a TPLocationBean, and reads a stored map address (the
	 * JSON text of a bean) back. Null input or any other type gives null. Type 2 marks a PoiInfo
	 * source and type 1 a GoogleBeen source.
	 */
	public static TPLocationBean toLocationBean(Object inputObject) {
		if (inputObject == null)
			return null;
		if (inputObject instanceof String)
			return parse((String) inputObject);

		TPLocationBean locationBean = new TPLocationBean();
		if (inputObject instanceof PoiInfo) {
			PoiInfo poiInfo = (PoiInfo) inputObject;
			if (poiInfo != null) {
				locationBean.setType(2);
				locationBean.setName(poiInfo.name);
				locationBean.setAddress(poiInfo.address);
				// Coordinates are stored as strings by concatenation, so a latitude of 31.2
				// becomes "31.2".
				locationBean.setLatitude(poiInfo.location.latitude + "");
				locationBean.setLongitude(poiInfo.location.longitude + "");
			}
			return locationBean;
		} else if (inputObject instanceof GoogleBeen) {
			GoogleBeen address = (GoogleBeen) inputObject;
			if (address != null) {
				locationBean.setType(1);
				locationBean.setName(address.getName());
				locationBean.setAddress(address.getAddress());
				locationBean.setLatitude(address.getLatitude() + "");
				locationBean.setLongitude(address.getLongitude() + "");
			}
			return locationBean;
		}

		return null;
	}

	/**
	 * Reads a bean from its JSON text; empty or invalid text gives null.
	 */
	public static TPLocationBean parse(String json) {
		return TPLocationBean.fromJsonString(json);
	}

	/**
	 * Unlike the one-argument form, this always returns a bean, and an unrecognised or null input
	 * gives an empty one. For PoiInfo, a type of 0 maps to location type 1 and any other value
	 * maps to 0. A GoogleBeen keeps its own location type.
	 */
	public static TPLocationBean toLocationBean(Object inputObject, int type) {
		TPLocationBean locationBean = new TPLocationBean();

		if (inputObject instanceof PoiInfo) {
			PoiInfo poiInfo = (PoiInfo) inputObject;
			locationBean.setName(poiInfo.name);
			locationBean.setAddress(poiInfo.address);
			locationBean.setType(2);
			locationBean.setLatitude(poiInfo.location.latitude + "");
			locationBean.setLongitude(poiInfo.location.longitude + "");
			if (type == 0) {
				locationBean.setLocationType(1);
			} else {
				locationBean.setLocationType(0);
			}

		} else if (inputObject instanceof GoogleBeen) {
			GoogleBeen poiInfo = (GoogleBeen) inputObject;
			locationBean.setName(poiInfo.getName());
			locationBean.setAddress(poiInfo.getAddress());
			locationBean.setType(1);
			locationBean.setLatitude(poiInfo.getLatitude() + "");
			locationBean.setLongitude(poiInfo.getLongitude() + "");
			locationBean.setLocationType(poiInfo.getLocationType());
		}

		return locationBean;
	}

}
