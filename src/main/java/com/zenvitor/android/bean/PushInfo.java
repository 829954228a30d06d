/*
 * Describes one invitation as private String fields. It covers the ids that link a traveler, a
 * hoster, a trip and a host listing, and the bill status, dates and guest count. It also holds
 * address, phone and flag, parallel traveler_ and hoster_ profile fields, and each side's review
 * text, review time and read flag. The class declares no accessors or constructor, so these fields
 * are neither set nor read by any code in this class.
 */
package com.zenvitor.android.bean;

public class PushInfo {

	private String id;
	private String traveler_user_id;
	private String hoster_user_id;
	private String bill_status;
	private String travel_id;
	private String hoster_user_location;
	private String hoster_user_country;
	private String host_id;
	private String going_to_city;
	private String going_to_country;
	private String going_to_province;
	private String arrival_date;
	private String departure_date;
	private String guest_count;
	private String address;
	private String phone;
	private String flag;
	private String traveler_avartar_url;
	private String info;
	private String traveler_first_name;
	private String traveler_last_name;
	private String traveler_gender;
	private String traveler_city;
	private String traveler_country;
	private String traveler_birthday;
	private String traveler_last_online;
	/**
	 * Unlike the invitation list beans in this package, this class carries an online status for
	 * both the traveler and the hoster.
	 */
	private String traveler_online_status;
	private String traveler_auth_flag;
	private String hoster_avartar_url;
	private String hoster_first_name;
	private String hoster_last_name;
	private String hoster_gender;
	private String hoster_city;
	private String hoster_country;
	private String hoster_birthday;
	private String hoster_address;
	private String hoster_phone;
	private String hoster_last_online;
	private String hoster_online_status;
	private String hoster_auth_flag;
	private String travel_review;
	private String host_review;
	private String travel_review_time;
	private String host_review_time;
	private String travel_review_read;
	private String host_review_read;
	private String traveler_user_location;

	private String req_direct;
}
