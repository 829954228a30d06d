/*
 * Serializable tree for one user's full profile: a check string and a list of UserInfoProfile.
 * Each UserInfoProfile has identity, location, account flag and free-text fields, plus nested
 * lists of host profiles, travel profiles, gallery entries, reviews and interests. Every nested
 * type is a non-static inner class that implements Serializable, so each instance holds a
 * reference to an enclosing UserInfoProfileBean, and Java serialization of a nested object also
 * writes that enclosing bean. All scalar values are strings.
 */
package com.zenvitor.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoProfileBean implements Serializable {
	public String check;
	/**
	 * Each entry is a UserInfoProfile; the list may be null if not filled in.
	 */
	public ArrayList<UserInfoProfile> list;

	public class UserInfoProfile implements Serializable{
		public String id;
		public String member_since;
		public String first_name;
		public String last_name;
		public String country;
		public String province;
		public String city;
		public String location;
		public String last_online;
		public String time_zone;
		public String timeoffset;
		public String gender;
		public String email;

		public String email_flag;

		public String birthday;
		public String auth_flag;
		public String job;
		public String company;
		public String education;
		public String interest;
		public String avartar_url;

		public String about;

		public String show_hide;
		public String profiletype;
		public String restrictions;
		public String susp;
		public String suspsrv;
		public String countries_visited;
		public String actual_pic_url;
		public String actual_name;
		public String wallpaper_id;
		public String wallpaper_path;
		public String fluent_lang;
		public String online_status;

		public String is_vip;

		/**
		 * host_profiles and travel_profiles hold the user's host and travel entries; each host
		 * entry carries its own gallery list of image URLs.
		 */
		public ArrayList<HostProfileInfo> host_profiles;

		public ArrayList<TravelProfileInfo> travel_profiles;

		/**
		 * Gallery items as AvartarUrl objects (flag, gallery, id), separate from the single
		 * avartar_url string above.
		 */
		public ArrayList<AvartarUrl> user_gallery;
		public ArrayList<ReviewInfo> reviews;
		
		/**
		 * Separate from the interest string; nothing in this class keeps the two in step.
		 */
		public ArrayList<String> interests_array;
		
	}

	/**
	 * this is Review info.
	 */
	public class ReviewInfo implements Serializable{
		public String id;
		public String user_id;
		public String host_id;
		public String travel_id;
		public String traveler_user_id;
		public String hoster_user_id;
		public String by_user_id;
		public String review_message;
		public String date_time;
		public String review_flag;
		public String user_first_name;
		public String user_last_name;
		public String user_country;
		public String user_province;
		public String user_city;
		public String user_location;
		public String user_gender;
		public String user_auth_flag;
		public String user_actual_pic_url;
		public String user_avartar_url;
		public String user_show_hide;
		public String user_profiletype;
		public String user_restrictions;
		public String user_susp;
		public String user_last_online;
		public String user_actual_name;
		public String user_job;
		public String user_education;
		public String user_member_since;
		public String user_suspsrv;
		public String user_time_zone;
		public String user_birthday;
		public String user_is_vip;
	}

	/**
	 * host profile info of the host user.
	 */
	public class HostProfileInfo implements Serializable{
		public String id;
		public String user_id;
		public String start_date;
		public String end_date;
		public String host_country;
		public String host_city;
		public String host_province;
		public String gender;
		public String service;
		public String guest_count;
		public String travel_bills;
		public String status;
		public String message;
		public String modify_date;
		/**
		 * Each GalleryInfo holds just one url string.
		 */
		public ArrayList<GalleryInfo> gallery;

	}

	/**
	 * picture gallery info of the host user.
	 */
	public class GalleryInfo implements Serializable{
		public String url;
	}

	/**
	 * travel profile info of the traveler user.
	 */
	public class TravelProfileInfo implements Serializable{
		public String id;
		public String user_id;
		public String going_to_country;
		public String going_to_city;
		public String departure_date;
		public String arrival_date;
		public String guest_count;
		public String status;
		public String message;
		public String travel_bills;
		public String modify_date;
		public String service;
	}

	/**
	 * the image url of avartar.
	 */
	public class AvartarUrl implements Serializable {
		public String flag;
		public String gallery;
		public String id;

		/**
		 * Explicit no-arg constructor. As an inner class it still needs an enclosing
		 * UserInfoProfileBean, as in bean.new AvartarUrl().
		 */
		public AvartarUrl() {

		}

		/**
		 * These accessors only mirror the public fields, so reading or assigning the fields
		 * directly gives the same result.
		 */
		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getGallery() {
			return gallery;
		}

		public void setGallery(String gallery) {
			this.gallery = gallery;
		}
	}
}
