/*
 * Carries a list of host offers, each a Hoster of public strings that mixes the offer (dates,
 * place, guest count) with its owner's profile. Hoster can be passed through a Parcel by
 * writeToParcel and its Parcel constructor, which must agree on order. Both classes can also go
 * through Java serialization.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class HostBean implements Serializable {

	/**
	 * An ArrayList is itself Serializable, so serializing HostBean carries every Hoster entry
	 * along.
	 */
	public ArrayList<Hoster> list;

	/**
	 * Static so that CREATOR, a static field, can build instances with new Hoster(in) without an
	 * enclosing HostBean.
	 */
	public static class Hoster implements Parcelable, Serializable {

		// 接待id
		public String id;
		// 国家
		public String host_country;
		// 城市
		public String host_city;
		// 安排开始日期
		public String start_date;
		// 结束日期
		public String end_date;
		// 性别
		public String gender;
		// 同时接待数
		public String guest_count;
		// 信息
		public String message;
		// 图片
		public String gallery;
		// 生效状态
		public String user_auth_flag;
		// 在线状态 
		public String user_online_status;
		// 最后登录
		public String user_last_online;
		public String user_id;

		public String user_birthday;
		public String user_gender;
		// 用户所在国家
		public String user_country;
		// 用户所在省份
		public String user_location;
		// 服务
		public String service;
		public String user_avartar_url;
		public String user_first_name;
		public String user_last_name;
		/**
		 * user_show_hide and show_hide are separate fields and sit at different positions in the
		 * parcel, nineteenth and twenty-sixth.
		 */
		public String user_show_hide;
		public String show_hide;
		// 语言
		public String fluent_lang;
		public String user_susp;
		public String user_suspsrv;

		public String user_restrictions;
		// 用户profiletype;
		public String user_profiletype;
		public String user_is_vip;

		@Override
		public int describeContents() {
			// Zero because the parcel holds only strings, no file descriptors.
			return 0;
		}

		/**
		 * Reads strings in exactly the order writeToParcel writes them. Parcel values carry no
		 * names, so a field added, removed or moved in one method but not the other shifts every
		 * later value. user_id is written last and read last. This is the only
		 * constructor.
		 */
		protected Hoster(Parcel in) {
			id = in.readString();
			host_country = in.readString();
			host_city = in.readString();
			start_date = in.readString();
			end_date = in.readString();
			gender = in.readString();
			guest_count = in.readString();
			message = in.readString();
			gallery = in.readString();
			user_country = in.readString();
			user_location = in.readString();
			user_birthday = in.readString();
			user_gender = in.readString();
			user_auth_flag = in.readString();
			user_last_online = in.readString();
			user_first_name = in.readString();
			user_last_name = in.readString();
			user_avartar_url = in.readString();
			user_show_hide = in.readString();
			service = in.readString();
			user_online_status = in.readString();
			fluent_lang = in.readString();
			user_susp = in.readString();
			user_suspsrv = in.readString();
			user_restrictions = in.readString();
			show_hide = in.readString();
			user_profiletype = in.readString();
			user_is_vip = in.readString();
			user_id = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes all 29 fields as strings. The order is not the declaration order
			// (user_country, declared late, is the tenth written), so check changes against the
			// Parcel constructor, not the field list. writeString accepts null, and readString
			// returns it as null.
			dest.writeString(id);
			dest.writeString(host_country);
			dest.writeString(host_city);
			dest.writeString(start_date);
			dest.writeString(end_date);
			dest.writeString(gender);
			dest.writeString(guest_count);
			dest.writeString(message);
			dest.writeString(gallery);
			dest.writeString(user_country);
			dest.writeString(user_location);
			dest.writeString(user_birthday);
			dest.writeString(user_gender);
			dest.writeString(user_auth_flag);
			dest.writeString(user_last_online);
			dest.writeString(user_first_name);
			dest.writeString(user_last_name);
			dest.writeString(user_avartar_url);
			dest.writeString(user_show_hide);
			dest.writeString(service);
			dest.writeString(user_online_status);
			dest.writeString(fluent_lang);
			dest.writeString(user_susp);
			dest.writeString(user_suspsrv);
			dest.writeString(user_restrictions);
			dest.writeString(show_hide);
			dest.writeString(user_profiletype);
			dest.writeString(user_is_vip);
			dest.writeString(user_id);
		}

		/**
		 * Android looks up this public static field by the name CREATOR when rebuilding Hoster
		 * objects from a Parcel.
		 */
		public static final Parcelable.Creator<Hoster> CREATOR = new Parcelable.Creator<HostBean.Hoster>() {

			@Override
			public Hoster createFromParcel(Parcel in) {
				return new Hoster(in);
			}

			@Override
			public Hoster[] newArray(int size) {
				// Returns an array of nulls sized for the framework to fill.
				return new Hoster[size];
			}

		};
	}
}
