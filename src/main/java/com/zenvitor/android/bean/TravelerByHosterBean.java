/*
 * Flat record of a traveler's trip (destination country, province and city, dates, guest count,
 * status, message) joined with that traveler's user profile, contact and display fields, all as
 * strings, layered on HostAndTravel.
 */
package com.zenvitor.android.bean;

/**
 * Fields here add to those of HostAndTravel. A field declared there with the same name would be
 * hidden rather than overridden, and which one is read depends on the static type used.
 */
public class TravelerByHosterBean extends HostAndTravel {
	public String id;
	public String user_id;
	public String going_to_country;
	public String going_to_city;
	public String going_to_province;
	public String departure_date;
	public String modify_date;
	public String arrival_date;
	public String guest_count;
	public String user_country;
	public String user_city;
	public String user_province;
	public String user_location;
	public String user_birthday;
	public String user_gender;
	public String user_auth_flag;
	public String user_last_online;
	public String user_first_name;
	public String user_last_name;
	public String user_avartar_url;
	public String service;
	public String user_online_status;
	public String fluent_lang;
	public String show_hide;
	public String user_email;
	public String user_email_flag;
	public String user_member_since;
	public String user_time_zone;
	public String user_job;
	public String user_interest;
	public String user_education;
	public String user_company;
	public String user_about;
	public String wallpaper_path;
	public String wallpaper_id;
	public String status;
	public String message;
	public String gender;
	public String phone;
	public String address;
	public String gallery;
	public String user_notify_sound_state;

}
