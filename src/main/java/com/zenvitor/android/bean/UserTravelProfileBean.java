/*
 * Response holder of code, message and a list of travel destinations (user id, profile id,
 * country, city, province).
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class UserTravelProfileBean {
	public String code;
	public String message;
	public ArrayList<TravelProfile> data;

	public class TravelProfile {
		public String user_id;
		public String id;
		public String going_to_country;
		public String going_to_city;
		public String  going_to_province;
	}
	
	/**
	 * Returns true only for code exactly "000000", so "0" gives false; a null code throws
	 * NullPointerException.
	 */
	public Boolean responseIsSuccess() {
		if (code.equals("000000")) {
			return true;
		}
		return false;
	}

}
