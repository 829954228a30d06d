/*
 * Holds a list of travel bookings, each a flat set of string fields for the booking, its hoster
 * and traveler, review state and VIP flags, plus a list of this file's own BillOpInfo. Both nested
 * classes are inner, so creating one needs an enclosing ManageTravelBookingsBean instance.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class ManageTravelBookingsBean {
	public class ManageTravelBookingInfo{
		public String id,travel_id,host_id,is_review;
		
		public String traveler_last_online,traveler_first_name,traveler_last_name,traveler_avartar_url,traveler_user_id;
		
		public String hoster_last_online,hoster_first_name,hoster_last_name,hoster_avartar_url,hoster_user_id,
		hoster_address,hoster_phone,hoster_city,hoster_country,hoster_user_country,hoster_birthday,hoster_gender,
		hoster_auth_flag,traveler_city,traveler_country,traveler_user_country,
		traveler_birthday,traveler_gender,traveler_auth_flag,hoster_user_location,traveler_user_location;
		
		public String bill_status,bill_services;
		public String departure_date,arrival_date,guest_count,going_to_city,going_to_country,flag;
		public String host_review,host_review_time,host_review_read,travel_review,travel_review_time,travel_review_read;
		
		/**
		 * Unlike HostingBookedInfo, this carries only the hoster's visibility and restriction
		 * fields, with no traveler counterparts and no date_not_sure.
		 */
		public String hoster_show_hide,hoster_user_restrictions,hoster_user_susp,
		hoster_user_suspsrv,hoster_user_show_hide,hoster_user_profiletype;
		
		public String hoster_user_is_vip, traveler_user_is_vip;
		
		public ArrayList<BillOpInfo> bill_op;
	}
	public class BillOpInfo{
		public String billop_id,billop_bill_id,billop_user_id;
		public String billop_date_time,billop_bill_op,billop_read,billop_result;
	}
	public ArrayList<ManageTravelBookingInfo> list;
}
