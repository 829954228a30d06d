/*
 * Response holder of code, message and a list of host locations (user id, profile id, country,
 * city, province).
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class UserHostProfileBean {
	public String code;
	public String message;
	public ArrayList<HostProfile> data;

	public class HostProfile {
		public String user_id;
		public String id;
		public String host_country;
		public String host_city;
		public String host_province;
	}
	
	/**
	 * True only when code is exactly "000000"; a null code throws NullPointerException.
	 */
	public Boolean responseIsSuccess() {
		if (code.equals("000000")) {
			return true;
		}
		return false;
	}

}
