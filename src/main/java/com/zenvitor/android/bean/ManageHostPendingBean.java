/*
 * Wraps one response: a code, a message and data that holds a list of pending host bookings. Each
 * ManageHostPending carries traveler fields, hoster fields, booking and review fields, and a list
 * of BillOpInfo operations, all kept as raw strings with no parsing or checks. responseIsSuccess
 * judges the whole response by its code alone. All nested classes are inner, so each needs an
 * enclosing ManageHostPendingBean instance to be created.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class ManageHostPendingBean {
	/**
	 * Return code
		000000: OK
	 */
	public String code;
	/**
	 * Return detail error message of code
	 */
	public String message;
	/**
	 * Return predefined data string in the API definition
	 */
	public ManageHostRight data;
	/**
	 * Returns true only for the exact string "000000"; for example "000001" or "0" give false, and
	 * a null code throws NullPointerException because equals is called on code itself.
	 */
	public Boolean responseIsSuccess(){
		return code.equals("000000") ? true: false;
	}
	/**
	 * Only holds the list, so a caller reads data.list after checking responseIsSuccess.
	 */
	public class ManageHostRight{
		public ArrayList<ManageHostPending> list;
	}
	/**
	 * One pending booking. Its getters return the stored field itself and its setters store what
	 * they are given, with no null checks or copies.
	 */
	public class ManageHostPending {
	    public String bill_status,bill_services;
	    /**
	     * The same-named BillOpInfo classes in ManageHostingBookedBean and
	     * ManageTravelBookingsBean are different types, so these lists cannot be assigned across
	     * beans.
	     */
	    public ArrayList<BillOpInfo> bill_op;
	    public String getBill_status() {
			return bill_status;
		}
		public void setBill_status(String bill_status) {
			this.bill_status = bill_status;
		}
		public String getBill_services() {
			return bill_services;
		}
		public void setBill_services(String bill_services) {
			this.bill_services = bill_services;
		}
		/**
		 * Returns the stored list, not a copy, so adding to or clearing the result changes this
		 * booking.
		 */
		public ArrayList<BillOpInfo> getBill_op() {
			return bill_op;
		}
		/**
		 * Keeps the caller's list reference, so later edits to that list show up here.
		 */
		public void setBill_op(ArrayList<BillOpInfo> bill_op) {
			this.bill_op = bill_op;
		}
	    
	    /**
		 * traveler info
		 */
	    public String traveler_country, traveler_city, traveler_user_location, traveler_user_country;
	    public String traveler_birthday, traveler_gender, traveler_auth_flag, traveler_last_online;
	    public String traveler_first_name, traveler_last_name, traveler_avartar_url, traveler_user_id;
	    /**
		 * hoster info
		 */
	    public String hoster_country, hoster_city, hoster_user_location, hoster_user_country;
	    public String hoster_birthday, hoster_gender, hoster_auth_flag, hoster_last_online;
	    public String hoster_first_name, hoster_last_name, hoster_avartar_url, hoster_user_id;

	    /**
		 * list
		 */
	    public String id,host_id ,travel_id,guest_count,departure_date,arrival_date,flag,going_to_country;
	    public String going_to_city,host_review,host_review_time,host_review_read,travel_review,travel_review_time;
	    /**
	     * Fields from hoster_show_hide through traveler_user_profiletype have no getters or
	     * setters and are read or written directly.
	     */
	    public String travel_review_read, hoster_address, hoster_phone,hoster_show_hide, hoster_user_restrictions,hoster_user_susp;
	    public String hoster_user_suspsrv,hoster_user_show_hide, hoster_user_profiletype, traveler_show_hide,traveler_user_restrictions;
	    public String traveler_user_susp, traveler_user_suspsrv, traveler_user_show_hide, traveler_user_profiletype;
	    public String hoster_user_is_vip, traveler_user_is_vip;
	    /**
	     * The VIP values are strings, not booleans, so callers compare them as text.
	     */
	    public String getTraveler_user_is_vip() {
			return traveler_user_is_vip;
		}
		public void setTraveler_user_is_vip(String traveler_user_is_vip) {
			this.traveler_user_is_vip = traveler_user_is_vip;
		}
		public String getHoster_user_is_vip() {
			return hoster_user_is_vip;
		}
		public void setHoster_user_is_vip(String hoster_user_is_vip) {
			this.hoster_user_is_vip = hoster_user_is_vip;
		}
	    /**
	     * Booking identity accessors; id, host_id and travel_id are independent strings with no
	     * link checked between them.
	     */
	    public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getHost_id() {
			return host_id;
		}

		public void setHost_id(String host_id) {
			this.host_id = host_id;
		}

		public String getTravel_id() {
			return travel_id;
		}

		public void setTravel_id(String travel_id) {
			this.travel_id = travel_id;
		}

		public String getGuest_count() {
			return guest_count;
		}

		public void setGuest_count(String guest_count) {
			this.guest_count = guest_count;
		}

		/**
		 * Departure and arrival are set separately, so nothing stops arrival_date from being
		 * earlier than departure_date.
		 */
		public String getDeparture_date() {
			return departure_date;
		}

		public void setDeparture_date(String departure_date) {
			this.departure_date = departure_date;
		}

		public String getArrival_date() {
			return arrival_date;
		}

		public void setArrival_date(String arrival_date) {
			this.arrival_date = arrival_date;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getGoing_to_country() {
			return going_to_country;
		}

		public void setGoing_to_country(String going_to_country) {
			this.going_to_country = going_to_country;
		}

		public String getGoing_to_city() {
			return going_to_city;
		}

		public void setGoing_to_city(String going_to_city) {
			this.going_to_city = going_to_city;
		}

		/**
		 * Review text, time and read state are separate for the host side and the travel side, so
		 * updating one leaves the other unchanged.
		 */
		public String getHost_review() {
			return host_review;
		}

		public void setHost_review(String host_review) {
			this.host_review = host_review;
		}

		public String getHost_review_time() {
			return host_review_time;
		}

		public void setHost_review_time(String host_review_time) {
			this.host_review_time = host_review_time;
		}

		public String getHost_review_read() {
			return host_review_read;
		}

		public void setHost_review_read(String host_review_read) {
			this.host_review_read = host_review_read;
		}

		public String getTravel_review() {
			return travel_review;
		}

		public void setTravel_review(String travel_review) {
			this.travel_review = travel_review;
		}

		public String getTravel_review_time() {
			return travel_review_time;
		}

		public void setTravel_review_time(String travel_review_time) {
			this.travel_review_time = travel_review_time;
		}

		public String getTravel_review_read() {
			return travel_review_read;
		}

		public void setTravel_review_read(String travel_review_read) {
			this.travel_review_read = travel_review_read;
		}

		/**
		 * Hoster contact details, returned as stored, including null when never set.
		 */
		public String getHoster_address() {
			return hoster_address;
		}

		public void setHoster_address(String hoster_address) {
			this.hoster_address = hoster_address;
		}

		public String getHoster_phone() {
			return hoster_phone;
		}

		public void setHoster_phone(String hoster_phone) {
			this.hoster_phone = hoster_phone;
		}

		/**
		 * Accessors from here to getHoster_user_id cover the hoster group declared above.
		 */
		public String getHoster_country() {
			return hoster_country;
		}

		public void setHoster_country(String hoster_country) {
			this.hoster_country = hoster_country;
		}

		public String getHoster_city() {
			return hoster_city;
		}

		public void setHoster_city(String hoster_city) {
			this.hoster_city = hoster_city;
		}

		public String getHoster_user_location() {
			return hoster_user_location;
		}

		public void setHoster_user_location(String hoster_user_location) {
			this.hoster_user_location = hoster_user_location;
		}

		public String getHoster_user_country() {
			return hoster_user_country;
		}

		public void setHoster_user_country(String hoster_user_country) {
			this.hoster_user_country = hoster_user_country;
		}

		public String getHoster_birthday() {
			return hoster_birthday;
		}

		public void setHoster_birthday(String hoster_birthday) {
			this.hoster_birthday = hoster_birthday;
		}

		public String getHoster_gender() {
			return hoster_gender;
		}

		public void setHoster_gender(String hoster_gender) {
			this.hoster_gender = hoster_gender;
		}

		public String getHoster_auth_flag() {
			return hoster_auth_flag;
		}

		public void setHoster_auth_flag(String hoster_auth_flag) {
			this.hoster_auth_flag = hoster_auth_flag;
		}

		public String getHoster_last_online() {
			return hoster_last_online;
		}

		public void setHoster_last_online(String hoster_last_online) {
			this.hoster_last_online = hoster_last_online;
		}

		public String getHoster_first_name() {
			return hoster_first_name;
		}

		public void setHoster_first_name(String hoster_first_name) {
			this.hoster_first_name = hoster_first_name;
		}

		public String getHoster_last_name() {
			return hoster_last_name;
		}

		public void setHoster_last_name(String hoster_last_name) {
			this.hoster_last_name = hoster_last_name;
		}

		public String getHoster_avartar_url() {
			return hoster_avartar_url;
		}

		public void setHoster_avartar_url(String hoster_avartar_url) {
			this.hoster_avartar_url = hoster_avartar_url;
		}

		public String getHoster_user_id() {
			return hoster_user_id;
		}

		public void setHoster_user_id(String hoster_user_id) {
			this.hoster_user_id = hoster_user_id;
		}

		/**
		 * Accessors from here to the end of the class mirror the hoster ones for the traveler
		 * group.
		 */
		public String getTraveler_country() {
			return traveler_country;
		}

		public void setTraveler_country(String traveler_country) {
			this.traveler_country = traveler_country;
		}

		public String getTraveler_city() {
			return traveler_city;
		}

		public void setTraveler_city(String traveler_city) {
			this.traveler_city = traveler_city;
		}

		public String getTraveler_user_location() {
			return traveler_user_location;
		}

		public void setTraveler_user_location(String traveler_user_location) {
			this.traveler_user_location = traveler_user_location;
		}

		public String getTraveler_user_country() {
			return traveler_user_country;
		}

		public void setTraveler_user_country(String traveler_user_country) {
			this.traveler_user_country = traveler_user_country;
		}

		public String getTraveler_birthday() {
			return traveler_birthday;
		}

		public void setTraveler_birthday(String traveler_birthday) {
			this.traveler_birthday = traveler_birthday;
		}

		public String getTraveler_gender() {
			return traveler_gender;
		}

		public void setTraveler_gender(String traveler_gender) {
			this.traveler_gender = traveler_gender;
		}

		public String getTraveler_auth_flag() {
			return traveler_auth_flag;
		}

		public void setTraveler_auth_flag(String traveler_auth_flag) {
			this.traveler_auth_flag = traveler_auth_flag;
		}

		public String getTraveler_last_online() {
			return traveler_last_online;
		}

		public void setTraveler_last_online(String traveler_last_online) {
			this.traveler_last_online = traveler_last_online;
		}

		public String getTraveler_first_name() {
			return traveler_first_name;
		}

		public void setTraveler_first_name(String traveler_first_name) {
			this.traveler_first_name = traveler_first_name;
		}

		public String getTraveler_last_name() {
			return traveler_last_name;
		}

		public void setTraveler_last_name(String traveler_last_name) {
			this.traveler_last_name = traveler_last_name;
		}

		public String getTraveler_avartar_url() {
			return traveler_avartar_url;
		}

		public void setTraveler_avartar_url(String traveler_avartar_url) {
			this.traveler_avartar_url = traveler_avartar_url;
		}

		public String getTraveler_user_id() {
			return traveler_user_id;
		}

		public void setTraveler_user_id(String traveler_user_id) {
			this.traveler_user_id = traveler_user_id;
		}
	}
	/**
	 * One operation on a bill, seven string fields each with a getter and a setter.
	 */
	public class BillOpInfo{
	    public String billop_id,billop_bill_id,billop_user_id;
	    public String billop_date_time,billop_bill_op,billop_read,billop_result;
	    /**
	     * Like the other accessors in this file, these only copy the field and do not validate or
	     * convert it.
	     */
	    public String getBillop_id() {
			return billop_id;
		}
		public void setBillop_id(String billop_id) {
			this.billop_id = billop_id;
		}
		public String getBillop_bill_id() {
			return billop_bill_id;
		}
		public void setBillop_bill_id(String billop_bill_id) {
			this.billop_bill_id = billop_bill_id;
		}
		public String getBillop_user_id() {
			return billop_user_id;
		}
		public void setBillop_user_id(String billop_user_id) {
			this.billop_user_id = billop_user_id;
		}
		public String getBillop_date_time() {
			return billop_date_time;
		}
		public void setBillop_date_time(String billop_date_time) {
			this.billop_date_time = billop_date_time;
		}
		public String getBillop_bill_op() {
			return billop_bill_op;
		}
		public void setBillop_bill_op(String billop_bill_op) {
			this.billop_bill_op = billop_bill_op;
		}
		public String getBillop_read() {
			return billop_read;
		}
		public void setBillop_read(String billop_read) {
			this.billop_read = billop_read;
		}
		/**
		 * billop_result is a raw string, so its meaning depends on whoever reads it.
		 */
		public String getBillop_result() {
			return billop_result;
		}
		public void setBillop_result(String billop_result) {
			this.billop_result = billop_result;
		}
	}
}
