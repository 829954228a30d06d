package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * Response envelope for the member's hostings: a status code, a message and a data wrapper that
 * holds the hostings. Every value is kept as a String, counts included.
 */
public class ManageHostingBean {
	public String code;
	public String message;
	public ManageHostLeft data;

	public class ManageHostLeft {
		public ArrayList<ManageHostingInfo> list;
	}

	public class ManageHostingInfo {
		public String id;
		public String host_country;
		public String host_province;
		public String host_city;
		public String services;
		public String status;
		public String incomplete;
		public String count_op_read;
		public String count_booked;
		public String count_all_booked;
	}

	/**
	 * True only when code is exactly "000000".
	 */
	public Boolean responseIsSuccess() {
		return "000000".equals(code);
	}
}
