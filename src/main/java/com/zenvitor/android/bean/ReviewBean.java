/*
 * Holds a list of reviews. Each entry flattens two user profiles into prefixed fields next to the
 * review itself, and can carry two lists of replies. Every field is a public String or list, so
 * any number or flag has to be parsed by the caller. ReplyMessageInfo is reused as the element
 * type of both reply lists. Both nested classes are non-static inner classes, so creating one
 * directly needs an enclosing ReviewBean instance.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * 【评论解析Bean】
 */
public class ReviewBean {

	
	/**
	 * One ReviewInfos per review.
	 */
	public ArrayList<ReviewInfos> list;

	/**
	 * Links the review to its bill, traveler, host and travel ids. The user_ fields and by_user_
	 * fields form two separate flat copies of a user profile.
	 */
	public class ReviewInfos {

		public String id;
		public String bill_id;
		public String user_id;
		public String date_time;
		public String reply_flag;
		public String traveler_user_id;
		public String host_id;
		public String travel_id;
		public String hoster_user_id;
		public String review_message;
		//如果没有回复的信息，则这个单元为null,否则是一个数组
		public ArrayList<ReplyMessageInfo> reply_message_info;
		/**
		 * Has the same element type as reply_message_info. Check it for null before iterating as
		 * well, since it is a list field that may be left unset.
		 */
		public ArrayList<ReplyMessageInfo> by_reply_message_info;
		public String review_rating;
		public String review_read;
		//放用户的信息
		public String user_restrictions;
		public String user_show_hide;
		public String user_susp;
		public String user_suspsrv;
		public String user_is_vip;
		public String user_profiletype;
		public String user_about;
		public String user_actual_name;
		public String user_actual_pic_url;
		public String user_auth_flag;
		public String user_avartar_url;
		public String user_birthday;
		public String user_city;
		public String user_company;
		public String user_country;
		public String user_education;
		public String user_email;
		public String user_email_flag;
		public String user_first_name;
		public String user_gender;
		public String user_interest;
		public String user_job;
		public String user_last_name;
		public String user_last_online;
		public String user_location;
		public String user_member_since;
		public String user_province;
		public String user_time_zone;
		//放用户的信息
		public String by_user_restrictions;
		public String by_user_show_hide;
		public String by_user_susp;
		public String by_user_suspsrv;
		/**
		 * Named by_user_vip here, while ReplyMessageInfo names the same flag by_user_is_vip; the
		 * two must not be treated as one field.
		 */
		public String by_user_vip;
		public String by_user_profiletype;
		public String by_user_about;
		public String by_user_actual_name;
		public String by_user_actual_pic_url;
		public String by_user_auth_flag;
		public String by_user_avartar_url;
		public String by_user_birthday;
		public String by_user_city;
		public String by_user_company;
		public String by_user_country;
		public String by_user_education;
		public String by_user_email;
		public String by_user_email_flag;
		public String by_user_first_name;
		public String by_user_gender;
		/**
		 * In ReviewInfos, by_user_id sits inside the by_user_ profile block rather than next to
		 * user_id.
		 */
		public String by_user_id;
		public String by_user_interest;
		public String by_user_job;
		public String by_user_last_name;
		public String by_user_last_online;
		public String by_user_location;
		public String by_user_member_since;
		public String by_user_province;
		public String by_user_time_zone;

	}
	
	/**
	 * 【回复评论的信息Bean】
	 */
	public class ReplyMessageInfo {
		
		/**
		 * A reply carries the same link ids, rating and read flag as a review. It also holds both
		 * prefixed profiles, including user_is_vip and by_user_is_vip.
		 */
		public String id;
		public String bill_id;
		public String user_id;
		public String date_time;
		public String by_user_id;
		public String review_message;
		public String reply_flag;
		public String traveler_user_id;
		public String host_id;
		public String travel_id;
		public String hoster_user_id;
		public String review_rating;
		public String review_read;
		public String by_user_about;
		public String by_user_actual_name;
		public String by_user_actual_pic_url;
		public String by_user_auth_flag;
		public String by_user_avartar_url;
		public String by_user_birthday;
		public String by_user_city;
		public String by_user_company;
		public String by_user_country;
		public String by_user_education;
		public String by_user_email;
		public String by_user_email_flag;
		public String by_user_first_name;
		public String by_user_gender;
		public String by_user_interest;
		public String by_user_is_vip;
		public String by_user_job;
		public String by_user_last_name;
		public String by_user_last_online;
		public String by_user_location;
		public String by_user_member_since;
		public String by_user_profiletype;
		public String by_user_province;
		public String by_user_restrictions;
		public String by_user_show_hide;
		public String by_user_susp;
		public String by_user_suspsrv;
		public String by_user_time_zone;
		public String user_about;
		public String user_actual_name;
		public String user_actual_pic_url;
		public String user_auth_flag;
		public String user_avartar_url;
		public String user_birthday;
		public String user_city;
		public String user_company;
		public String user_country;
		public String user_education;
		public String user_email;
		public String user_email_flag;
		public String user_first_name;
		public String user_gender;
		public String user_interest;
		public String user_is_vip;
		public String user_job;
		public String user_last_name;
		public String user_last_online;
		public String user_location;
		public String user_member_since;
		public String user_profiletype;
		public String user_province;
		public String user_restrictions;
		public String user_show_hide;
		public String user_susp;
		public String user_suspsrv;
		public String user_time_zone;
	}
}
