/*
 * Describes host profiles as a list of HostProfile records. Each record holds the offer and its
 * owner's profile as strings, plus lists of GalleryUrl photos and HostReview entries. Every type
 * is Serializable, so the whole graph can be written at once.
 */
package com.zenvitor.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HostProfileBean implements Serializable {

	public ArrayList<HostProfile> list;

	/**
	 * A non-static inner class: every instance keeps a hidden reference to a HostProfileBean and
	 * needs one to be created (outer.new HostProfile()). Serializing it also serializes that outer
	 * object. HostReview and GalleryUrl work the same way.
	 */
	public class HostProfile implements Serializable {
		public String id;

		/** 结束时间 */
		public String end_date;
		/*** 地址 */
		public String address;
		/*名字*/
		public String property_name;
		/*头像*/
		public String user_avartar_url;
		/*性别*/
		public String user_gender;
		/*生日*/
		public String user_birthday;
		/*国家*/
		public String user_country;
		/* 开始时间 */
		public String start_date;
		/* 状态 */
		public String status;
		/* 接待国家 */
		public String host_country;
		/* 用户id */
		public String user_id;
		/* 同时接待数量 */
		public String guest_count;
		/* 用户注册时间 */
		public String user_member_since;
		/* 照片墙id */
		public String wallpaper_id;
		/* 墙纸路径 */
		public String wallpaper_path;

		/** 上次修改的时间 **/
		public String modify_date;
		/** 电话号码 **/
		public String phone;
		/** 用户姓氏 **/
		public String user_last_name;
		/** 用户 电子邮箱 **/
		public String user_email;
		/**
		 * user_email_flag sits beside user_email as its own string.
		 */
		public String user_email_flag;
		/** 用户名 **/
		public String user_first_name;
		/** 性别 **/
		public String gender;
		/** 信息 **/
		public String message;
		
		/** 服务 **/
		public String service;
		/** 用户兴趣 **/
		public String user_interest;

        public String  fluent_lang;
        public String host_city;

        public String user_restrictions;
        public String user_education;// 学历 
        public String user_company;/**公司 */
        public String user_location;// 省份
       public String user_job;// 职业 

        public String user_online_status;
        public String user_about;

		public String user_last_online;
		public String user_auth_flag;
		/**
		 * user_timeoffset and user_time_zone are separate fields; neither is derived from the
		 * other here.
		 */
		public String user_timeoffset;
		public String user_time_zone;
		public String user_suspsrv;
		public String user_susp;

		/** 是否是vip用户 **/
		public String user_is_vip;

		/** 用户类型 **/
		public String user_profiletype;

        public String  user_show_hide;

		/* 相册urls */
		public ArrayList<GalleryUrl> gallery;
		/* 回顾 */
		public ArrayList<HostReview> reviews;
		/**
		 * Stored as plain strings, with no parsing here.
		 */
		public String host_types;
		public String host_accommodation;
		public String host_favourates;
		public String travel_bills; 
	}

	/**
	 * Carries several user ids (by_user_id, hoster_user_id, traveler_user_id and user_id), each a
	 * separate field, with nothing here linking them.
	 */
	public class HostReview implements Serializable {
		public String by_user_id;
		/* hosterID */
		public String hoster_user_id;
		/* 更新时间 */
		public String date_time;
		public String host_id;
		public String id;
		/* 评论标签 */
		public String review_flag;
		/** 评论消息 */
		public String review_message;
		public String travel_id;
		// traveler
		public String traveler_user_id;
		/** 用户实际头像地址 */
		public String user_actual_pic_url;
		/** 注册日期 */
		public String user_member_since;
		/** 用户最后在线时间 */
		public String user_last_online;
		/** 性别 */
		public String user_gender;
		/** 名字 */
		public String user_first_name;
		/** 职业 */
		public String user_job;
		/**  生日 */
		public String user_birthday;
		/** 省 */
		public String user_province;
		/** 实名 */
		public String user_actual_name;
		/** 用户id */
		public String user_id;

		public String user_auth_flag;
		/** 用户类型 */
		public String user_profiletype;
		/** 用户城市 */
		public String user_city;
		/** 用户国家 */
		public String user_country;
		/** 是否是vip用户 **/
		public String user_is_vip;
		/** 用户 最后名字 */
		public String user_last_name;
		public String user_restrictions;
		/** 用户时区 */
		public String user_time_zone;
		public String user_susp;
		public String user_suspsrv;
		/** 受教育程度 */
		public String user_education;
		/** 用户所在地址 */
		public String user_location;
		/** 用户头像url */
		public String user_avartar_url;
		/** 隐身 **/
		public String user_show_hide;
	}

	/**
	 * Wraps a single url so the gallery list holds objects rather than bare strings.
	 */
	public class GalleryUrl implements Serializable {
		public String url;
	}

}
