/*
 * Holds a hosting listing result as a list of HostingProfile entries, each with host and user
 * strings, a gallery of GalleryUrl and a list of HostReview. HostingProfile and GalleryUrl
 * implement Parcelable, so they can travel through an Android Parcel, for example inside a Bundle.
 * HostReview does not, so HostingProfile flattens each review into a 26-entry string array when
 * writing and rebuilds it when reading. HostReview is a non-static inner class, so building one
 * needs an enclosing HostingInfoBean instance; that is why the HostingProfile constructor creates
 * one.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * HostingInfo
 */
public class HostingInfoBean {
    /**
     * Url of gallery
     */
	public static class GalleryUrl implements Parcelable {
		/**
		 * Reads back the single string that writeToParcel writes, so a null url comes back as
		 * null.
		 */
		protected GalleryUrl(Parcel in){
			url = in.readString();
		}
        public String url;

		/**
		 * Android finds this static field by the name CREATOR when unparceling, and the
		 * HostingProfile constructor passes it to createTypedArrayList to rebuild the gallery.
		 */
		public final static Creator<GalleryUrl> CREATOR = new Creator<GalleryUrl>() {
			@Override
			public GalleryUrl createFromParcel(Parcel in) {
				return new GalleryUrl(in);
			}

			@Override
			public GalleryUrl[] newArray(int size) {
				return new GalleryUrl[size];
			}
		};

		@Override
		public int describeContents() {
			// Returns 0 because the parcel holds only strings and no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url);
		}
	}
	
	/**
	 * One hosting listing: flat string fields, then gallery and reviews, all written and read in
	 * one fixed order.
	 */
	public static class HostingProfile implements Parcelable {

/**
* host
*/
        public String  id, user_id, host_country, host_province, host_city,start_date, end_date,  gender, guest_count,status, message, modify_date,address, phone,property_name;
        /**
         * gallery
         */
        public ArrayList<GalleryUrl> gallery;
/**
* user
*/
        public String user_country, user_location,user_birthday, user_gender, user_auth_flag, user_last_online,user_first_name,user_last_name,user_avartar_url,user_time_zone, user_member_since, user_job, user_about,user_education,user_interest, user_company, user_email, user_email_flag;
        public String travel_bills, service, host_types,host_accommodation, host_favourates, fluent_lang,shared_location, date_not_sure;

        /**
         *reviews
         */

        public ArrayList<HostReview> reviews;
		
	    /**
	     * Reads values in exactly the order writeToParcel writes them, from id through
	     * date_not_sure, then gallery and reviews. A Parcel carries no field names, so adding, removing or moving a line on
	     * only one side shifts every later value into the wrong field.
	     */
	    protected HostingProfile(Parcel in) {
		    id = in.readString();
			user_id = in.readString();
			host_country = in.readString();
			host_province = in.readString();
			host_city = in.readString();
			start_date = in.readString();
			end_date = in.readString();
			gender = in.readString();
			guest_count = in.readString();
			status = in.readString();
			message = in.readString();
			modify_date = in.readString();
			address = in.readString();
			phone = in.readString();
			property_name = in.readString();
			user_country = in.readString();
			user_location = in.readString();
			user_birthday = in.readString();
			user_gender = in.readString();
			user_auth_flag = in.readString();
			user_last_online = in.readString();
			user_first_name = in.readString();
			user_last_name = in.readString();
			user_avartar_url = in.readString();
			user_time_zone = in.readString();
			user_member_since = in.readString();
			user_job = in.readString();
			user_about = in.readString();
			user_education = in.readString();
			user_interest = in.readString();
			user_company = in.readString();
			user_email = in.readString();
			user_email_flag = in.readString();
			travel_bills = in.readString();
			service = in.readString();
			host_types = in.readString();
			host_accommodation = in.readString();
			host_favourates = in.readString();
			fluent_lang = in.readString();
			shared_location = in.readString();
			date_not_sure = in.readString();
			// createTypedArrayList returns null when writeTypedList was given a null gallery, so a
			// null gallery stays null instead of becoming an empty list.
			gallery = in.createTypedArrayList(GalleryUrl.CREATOR);
			// This count was written at the end of writeToParcel; -1 means reviews was null, so
			// the check below leaves reviews null, while 0 gives an empty list.
			int reviewCount = in.readInt();
			if (reviewCount >= 0) {
				reviews = new ArrayList<HostReview>(reviewCount);
				// This enclosing instance exists only so that HostReview objects can be built; its
				// own list stays null and it is not kept.
				HostingInfoBean outer = new HostingInfoBean();
				for (int i = 0; i < reviewCount; i++) {
					// Each array comes from the 26-entry array built in writeToParcel, so indexes
					// 0 to 25 are always present; for example s[0] becomes review_flag and s[25]
					// becomes id.
					String[] s = in.createStringArray();
					HostReview r = outer.new HostReview();
					r.review_flag = s[0];
					r.review_message = s[1];
					r.date_time = s[2];
					r.by_user_id = s[3];
					r.user_actual_name = s[4];
					r.user_actual_pic_url = s[5];
					r.host_id = s[6];
					r.traveler_user_id = s[7];
					r.hoster_user_id = s[8];
					r.travel_id = s[9];
					r.user_id = s[10];
					r.user_last_online = s[11];
					r.user_first_name = s[12];
					r.user_last_name = s[13];
					r.user_avartar_url = s[14];
					r.user_birthday = s[15];
					r.user_location = s[16];
					r.user_gender = s[17];
					r.user_country = s[18];
					r.user_member_since = s[19];
					r.user_city = s[20];
					r.user_province = s[21];
					r.user_time_zone = s[22];
					r.user_job = s[23];
					r.user_education = s[24];
					r.id = s[25];
					reviews.add(r);
				}
			}
		}
		
		public final static Creator<HostingProfile> CREATOR = new Creator<HostingProfile>() {
			@Override
			public HostingProfile createFromParcel(Parcel in) {
				return new HostingProfile(in);
			}

			@Override
			public HostingProfile[] newArray(int size) {
				return new HostingProfile[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		    dest.writeString(id);
			dest.writeString(user_id);
			dest.writeString(host_country);
			dest.writeString(host_province);
			dest.writeString(host_city);
			dest.writeString(start_date);
			dest.writeString(end_date);
			dest.writeString(gender);
			dest.writeString(guest_count);
			dest.writeString(status);
			dest.writeString(message);
			dest.writeString(modify_date);
			dest.writeString(address);
			dest.writeString(phone);
			dest.writeString(property_name);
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
			dest.writeString(user_about);
			dest.writeString(user_education);
			dest.writeString(user_interest);
			dest.writeString(user_company);
			dest.writeString(user_email);
			dest.writeString(user_email_flag);
			dest.writeString(travel_bills);
			dest.writeString(service);
			dest.writeString(host_types);
			dest.writeString(host_accommodation);
			dest.writeString(host_favourates);
			dest.writeString(fluent_lang);
			dest.writeString(shared_location);
			dest.writeString(date_not_sure);
			dest.writeTypedList(gallery);
			// Writing -1 for null and the size otherwise lets the reader tell null from empty; for
			// example, three reviews write 3 followed by three string arrays.
			dest.writeInt(reviews == null ? -1 : reviews.size());
			if (reviews != null) {
				for (HostReview r : reviews) {
					// The entry order here must match the index assignments in the constructor,
					// and a field added to HostReview must go into both places or it is lost in
					// transit.
					dest.writeStringArray(new String[] { r.review_flag, r.review_message, r.date_time,
							r.by_user_id, r.user_actual_name, r.user_actual_pic_url, r.host_id,
							r.traveler_user_id, r.hoster_user_id, r.travel_id, r.user_id,
							r.user_last_online, r.user_first_name, r.user_last_name, r.user_avartar_url,
							r.user_birthday, r.user_location, r.user_gender, r.user_country,
							r.user_member_since, r.user_city, r.user_province, r.user_time_zone,
							r.user_job, r.user_education, r.id });
				}
			}
		}
	}

	/**
	 * A plain holder that is not Parcelable, so HostingProfile copies its fields by hand; as an
	 * inner class it is created with outer.new HostReview().
	 */
	public class HostReview{
		/**
         *host_review
         */

        public String review_flag,review_message,date_time,by_user_id;

		/**
         *user
         */
		public String user_actual_name,user_actual_pic_url;

		public String host_id, traveler_user_id, hoster_user_id;

		public String travel_id, user_id, user_last_online, user_first_name, user_last_name, user_avartar_url,user_birthday, user_location, user_gender;
		public String user_country, user_member_since, user_city, user_province,user_time_zone, user_job, user_education;
		public String id;
	}
	/**
	 * Profiles of this result, null until assigned.
	 */
	public ArrayList<HostingProfile> list;
}
