/*
 * Holds one decoded page as a list of pairs, each joining the posting user's profile fields with
 * the plan they posted; every value, counts and dates included, stays as text.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * One page of travel plans, each with the traveller who posted it.
 */
public class TravelPlanBean {
	public ArrayList<TravelerAndPlanBean> list;

	/**
	 * The nested classes are static, so they can be created without an enclosing TravelPlanBean.
	 */
	public static class TravelerAndPlanBean {
		public PlanUser user;
		public PlanTravel travel;
	}

	public static class PlanUser {
		public String id;
		public String first_name;
		public String avartar_url;
		public String gender;
		public String birthday;
		public String country;
		public String fluent_lang;
		public String about;
		public String online_status;
		public String last_online;
		public String is_vip;
		public String auth_flag;
		public String profiletype;
		public String restrictions;
		public String susp;
		public String suspsrv;
	}

	public static class PlanTravel {
		public String id;
		public String country;
		public String city;
		public String arrival_date;
		public String departure_date;
		public String gender;
		public String guest_count;
		public String service;
	}
}
