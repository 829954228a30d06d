/*
 * Holds a list of plan entries, each pairing a UserBean profile with the nested HostBean that
 * describes the offer. The whole tree can go through Java serialization. HosterAndPlanBean's
 * Parcel constructor and writeToParcel read and write nothing, so a parceled copy arrives with
 * user and host both null. Only UserBean carries its fields through a Parcel.
 */
package com.zenvitor.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class HostPlanBean implements Serializable {
	/**
	 * Fixed so serialized HostPlanBean data stays readable when compatible changes are made to the
	 * class.
	 */
	private static final long serialVersionUID = 1543944126170926693L;
	/**
	 * Declared as List, so the object is serializable only if the concrete list assigned here is.
	 */
	public List<HosterAndPlanBean> list;

	/**
	 * Static, so its CREATOR can create it without an enclosing HostPlanBean.
	 */
	public static class HosterAndPlanBean implements Parcelable, Serializable {
		public UserBean user;
		/**
		 * The type is the nested HostBean declared below, which is Serializable but not
		 * Parcelable.
		 */
		public HostBean host;

		/**
		 * Reads nothing from the Parcel, matching writeToParcel, which writes nothing.
		 */
		protected HosterAndPlanBean(Parcel in) {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		public static final Parcelable.Creator<HosterAndPlanBean> CREATOR = new Creator<HosterAndPlanBean>() {

			@Override
			public HosterAndPlanBean createFromParcel(Parcel source) {
				return new HosterAndPlanBean(source);
			}
			@Override
			public HosterAndPlanBean[] newArray(int size) {
				return new HosterAndPlanBean[size];
			}
		};

		/**
		 * Parcelable on its own: its 20 strings are written and read in declaration order.
		 */
		public static class UserBean implements Parcelable, Serializable {

			public String id;
			public String first_name;
			public String country;
			public String province;
			public String city;
			public String location;
			public String birthday;
			public String gender;
			public String last_online;
			public String avartar_url;
			public String time_zone;
			public String online_status;
			public String auth_flag;
			public String is_vip;
			public String about;
			public String restrictions;
			public String suspsrv;
			public String susp;
			public String profiletype;
			public String fluent_lang;

			/**
			 * Must stay in step with writeToParcel: both follow the field declaration order, so a
			 * new field goes at the same position in both.
			 */
			protected UserBean(Parcel in) {
				id = in.readString();
				first_name = in.readString();
				country = in.readString();
				province = in.readString();
				city = in.readString();
				location = in.readString();
				birthday = in.readString();
				gender = in.readString();
				last_online = in.readString();
				avartar_url = in.readString();
				time_zone = in.readString();
				online_status = in.readString();
				auth_flag = in.readString();
				is_vip = in.readString();
				about = in.readString();
				restrictions = in.readString();
				suspsrv = in.readString();
				susp = in.readString();
				profiletype = in.readString();
				fluent_lang = in.readString();
			}

			@Override
			public int describeContents() {
				// Zero because only strings are parceled.
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(id);
				dest.writeString(first_name);
				dest.writeString(country);
				dest.writeString(province);
				dest.writeString(city);
				dest.writeString(location);
				dest.writeString(birthday);
				dest.writeString(gender);
				dest.writeString(last_online);
				dest.writeString(avartar_url);
				dest.writeString(time_zone);
				dest.writeString(online_status);
				dest.writeString(auth_flag);
				dest.writeString(is_vip);
				dest.writeString(about);
				dest.writeString(restrictions);
				dest.writeString(suspsrv);
				dest.writeString(susp);
				dest.writeString(profiletype);
				dest.writeString(fluent_lang);
			}

			public static final Parcelable.Creator<UserBean> CREATOR = new Creator<UserBean>() {

				@Override
				public UserBean createFromParcel(Parcel source) {
					return new UserBean(source);
				}
				@Override
				public UserBean[] newArray(int size) {
					return new UserBean[size];
				}
			};
		}

		/**
		 * Shadows com.zenvitor.android.bean.HostBean within HosterAndPlanBean. Its location fields
		 * are named country, province and city, without a host_ prefix.
		 */
		public static class HostBean implements Serializable {
			public String id;
			public String country;// 接待国家
			public String province;// 接待省份
			public String city;// 接待城市
			public String start_date;// 开始时间
			public String end_date;// 结束时间
			public String gender;// 性别
			public String guest_count;// 接待数量
			public String service;// 服务
		}

	}

}
