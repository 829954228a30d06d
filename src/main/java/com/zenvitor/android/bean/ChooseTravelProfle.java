/*
 * Holds a list of TravelProfle records with the same travel and host string fields as ChooseHost
 * except shared_location, plus a gallery of Path urls. Both nested classes are non-static inner
 * classes with no Parcel form, unlike their ChooseHost counterparts.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class ChooseTravelProfle {
	public ArrayList<TravelProfle> list;

	public class TravelProfle {

		public String travel_id;
		public String travel_user_id;
		public String host_id;
		public String host_user_id;
		public String going_to_country;
		public String going_to_province;
		public String going_to_city;
		public String departure_date;
		public String arrival_date;
		public String guest_count;
		public String status;
		public String message;
		public String modify_date;
		public String gender;
		public String address;
		public String phone;
		public String accommodation;
		public String favourate;
		/**
		 * 类别: a:apartment,t:tent,r:RV,o:others
		 * **/
		public String type;
		/**
		 * 服务：	a：food,r:room
		 * *****/
		public String service;
		public ArrayList<Path> gallery;
	}

	public class Path {

		public String url;
	}

}
