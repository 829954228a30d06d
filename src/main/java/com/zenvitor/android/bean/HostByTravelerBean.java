/*
 * Flat record of public strings for one host listing joined with its owner's profile, held in the
 * HostByTraveler list of HostAndTravelBean.HostAndTravelInfo. HostAndTravel contributes no
 * members, and this class is neither Serializable nor Parcelable.
 */
package com.zenvitor.android.bean;

public class HostByTravelerBean extends HostAndTravel {

	public String user_gender;
	public String host_country;
	public String user_last_name;
	public String wallpaper_path;
	public String user_city;
	/**
	 * Dates are kept as strings, with no parsing or checking here.
	 */
	public String start_date;
	public String wallpaper_id;
	public String user_email;
	public String user_online_status;
	public String property_name;
	public String user_avartar_url;
	public String host_city;
	public String end_date;
	public String host_province;
	public String user_interest;
	public String service;
	public String gallery;
	public String gender;
	public String user_birthday;
	public String modify_date;
	public String address;
	public String user_id;
	public String guest_count;
	public String user_first_name;
	public String user_country;
	public String user_email_flag;
	public String id;
	/**
	 * user_location, user_province and user_city are separate fields; nothing here derives one
	 * from another.
	 */
	public String user_location;
	public String fluent_lang;
	public String user_auth_flag;
	public String phone;
	public String message;
	public String user_about;
	public String status;
	public String user_member_since;
	public String user_last_online;
	public String show_hide;

	public String user_notify_sound_state;
	/** 用户所在省 */
	public String user_province;
	/** 用户教育 */
	public String user_education;
	/** 公司 */
	public String user_company;
	/** 用户职业 */
	public String user_job;

	public String user_time_zone;

}
