/*
 * Models travel profiles. Each TravelProfile pairs one trip (destination city and country, dates,
 * guest count, status, message) with a copy of the owning user's profile fields and a list of
 * reviews, all as strings. A TravelProfile can cross Android component boundaries either as a
 * Parcel, through CREATOR and writeToParcel, or by Java serialization, which also covers the outer
 * list wrapper. The Parcel format carries no field names, so the Parcel constructor and
 * writeToParcel must keep the same sequence of reads and writes.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class TravelProfileBean implements Serializable {
	/**
	 * May be null if never assigned; serializing the wrapper writes each TravelProfile together
	 * with its reviews.
	 */
	public ArrayList<TravelProfile> list;

	/**
	 * Static nested class, so it can be created without a TravelProfileBean instance, which the
	 * CREATOR below relies on.
	 */
	public static class TravelProfile implements Parcelable, Serializable {
		public String id;
		public String user_id;
		public String going_to_city;
		public String going_to_country;
		public String departure_date;
		public String arrival_date;
		public String guest_count;
		public String status;
		public String message;
		public String modify_date;
		public String user_country;
		public String user_location;
		public String user_birthday;
		public String user_gender;
		public String user_auth_flag;
		public String user_last_online;
		public String user_first_name;
		public String user_last_name;
		public String user_avartar_url;
		public String user_time_zone;
		public String user_member_since;
		public String user_job;
		public String user_education;
		public String user_company;
		public String user_interest;
		public String user_about;
		public String user_email;
		public String user_email_flag;
		public String travel_bills;
		public String service;
		public String gender;
		public String fluent_lang;
		public String user_online_status;
		public String wallpaper_id;
		public String wallpaper_path;
		public String user_restrictions;
		public String user_susp;
		public String user_suspsrv;
		public String user_show_hide;
		public String user_profiletype;
		public String user_timeoffset;
		public String user_is_vip;
		/**
		 * The only non-string field; it travels in the Parcel as one serialized object rather than
		 * element by element.
		 */
		public ArrayList<TravelReview> reviews;

		/**
		 * Android's Parcelable mechanism reads this public static CREATOR field to rebuild
		 * instances; createFromParcel just hands the Parcel to the protected constructor.
		 */
		public static final Parcelable.Creator<TravelProfile> CREATOR = new Parcelable.Creator<TravelProfile>() {
			public TravelProfile createFromParcel(Parcel in) {
				return new TravelProfile(in);
			}

			// Returns an array of the requested size filled with nulls, for Parcels that hold
			// arrays of profiles.
			public TravelProfile[] newArray(int size) {
				return new TravelProfile[size];
			}
		};

		/**
		 * 0 means the flattened form holds no file descriptors.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * Reads the strings by position, in writeToParcel's order rather than declaration order:
		 * fluent_lang is read before service and gender, though it is declared after them. A field
		 * added to one method but not the other shifts every later value; for example, an extra
		 * writeString before id makes id receive that string and user_id receive the old id.
		 */
		protected TravelProfile(Parcel in) {
			this.id = in.readString();
			this.user_id = in.readString();
			this.going_to_city = in.readString();
			this.going_to_country = in.readString();
			this.departure_date = in.readString();
			this.arrival_date = in.readString();
			this.guest_count = in.readString();
			this.status = in.readString();
			this.message = in.readString();
			this.modify_date = in.readString();
			this.user_country = in.readString();
			this.user_location = in.readString();
			this.user_birthday = in.readString();
			this.user_gender = in.readString();
			this.user_auth_flag = in.readString();
			this.user_last_online = in.readString();
			this.user_first_name = in.readString();
			this.user_last_name = in.readString();
			this.user_avartar_url = in.readString();
			this.user_time_zone = in.readString();
			this.user_member_since = in.readString();
			this.user_job = in.readString();
			this.user_education = in.readString();
			this.user_company = in.readString();
			this.user_interest = in.readString();
			this.user_about = in.readString();
			this.user_email = in.readString();
			this.user_email_flag = in.readString();
			this.travel_bills = in.readString();
			this.fluent_lang = in.readString();
			this.service = in.readString();
			this.gender = in.readString();
			this.user_online_status = in.readString();
			this.wallpaper_id = in.readString();
			this.wallpaper_path = in.readString();
			this.user_restrictions = in.readString();
			this.user_susp = in.readString();
			this.user_suspsrv = in.readString();
			this.user_show_hide = in.readString();
			this.user_profiletype = in.readString();
			this.user_timeoffset = in.readString();
			this.user_is_vip = in.readString();
			// Last slot, read after all 42 strings. The unchecked cast yields null if null was
			// written, and otherwise the ArrayList that was written.
			this.reviews = (ArrayList<TravelReview>) in.readSerializable();
		}

		/**
		 * flags is not used. Every field is written as a plain string, except reviews, which is
		 * written last as a serializable; nulls are included, in the same sequence the Parcel
		 * constructor reads.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(user_id);
			dest.writeString(going_to_city);
			dest.writeString(going_to_country);
			dest.writeString(departure_date);
			dest.writeString(arrival_date);
			dest.writeString(guest_count);
			dest.writeString(status);
			dest.writeString(message);
			dest.writeString(modify_date);
			dest.writeString(user_country);
			dest.writeString(user_location);
			dest.writeString(user_birthday);
			dest.writeString(user_gender);
			dest.writeString(user_auth_flag);
			dest.writeString(user_last_online);
			dest.writeString(user_first_name);
			dest.writeString(user_last_name);
			dest.writeString(user_avartar_url);
			dest.writeString(user_time_zone);
			dest.writeString(user_member_since);
			dest.writeString(user_job);
			dest.writeString(user_education);
			dest.writeString(user_company);
			dest.writeString(user_interest);
			dest.writeString(user_about);
			dest.writeString(user_email);
			dest.writeString(user_email_flag);
			dest.writeString(travel_bills);
			// fluent_lang goes here, ahead of service and gender, matching the read side.
			dest.writeString(fluent_lang);
			dest.writeString(service);
			dest.writeString(gender);
			dest.writeString(user_online_status);
			dest.writeString(wallpaper_id);
			dest.writeString(wallpaper_path);
			dest.writeString(user_restrictions);
			dest.writeString(user_susp);
			dest.writeString(user_suspsrv);
			dest.writeString(user_show_hide);
			dest.writeString(user_profiletype);
			dest.writeString(user_timeoffset);
			dest.writeString(user_is_vip);
			// Java serialization of the list writes each TravelReview with its enclosing
			// TravelProfile, because TravelReview is an inner class that holds a reference to it.
			dest.writeSerializable(reviews);
		}
		

		/**
		 * this is Reviews info.
		 */	
		public class TravelReview implements Serializable{
			    /**
			     * Review fields are plain strings with no Parcel support of their own; inside a
			     * Parcel a review is carried only by the serialized reviews list.
			     */
			    public String host_id;
				public String traveler_user_id;
				public String hoster_user_id;
				public String by_user_id;
				public String review_message;
				public String date_time;
				public String review_flag;
				public String id;
				public String user_last_online;
				public String user_id;
				public String user_first_name;
				public String user_last_name;
				public String user_avartar_url;
				public String user_location;
				public String user_gender;
				public String user_time_zone;
				public String user_birthday;
				public String user_province;
				public String user_city;
				public String user_country;
				public String user_job;
				public String user_education;
				public String user_member_since;
				public String user_auth_flag;
				public String user_is_vip;
				
				public String user_show_hide;
				public String user_profiletype;
				public String user_restrictions;
				public String user_susp;
				public String user_actual_pic_url;
				public String user_actual_name;	
				public String travel_id;	
				public String user_suspsrv;	
			
		}
	}
}
