/*
 * Nested holder for travel requests: data lists groups, and each group's list holds Travel entries
 * whose fields are all strings. TravelRequest and Travel are non-static inner classes, so each
 * instance keeps a reference to an enclosing TravelRequestBean.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class TravelRequestBean {
	public ArrayList<TravelRequest> data;

	public class TravelRequest {
		public ArrayList<Travel> list;
	}

	public class Travel {
		public String travel_id;
		public String host_id;
		public String host_user_id;
		public String travel_user_id;
		public String going_to_city;
		public String going_to_country;
		public String departure_date;
		public String arrival_date;
		public String guest_count;
		public String status;
		public String message;
		public String modify_date;
		public String gender;
		public String service;
		public String type;
		public String accommodation;
		public String phone;
		public String gallery;
		public String address;
		public String favourate;
	}
}
