package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * 【我的邀约列表】
 */
public class MyInvitationDetailBeen {
	
	/** 列表*/
	public ArrayList<MyInvitationDetail> list;

	/**
	 * One entry of the invitation list. Every field is a String, counts and dates included, so
	 * parse before any numeric or date check; Integer.parseInt throws NumberFormatException on ""
	 * and on null. This is a non-static inner class, so building one by hand needs an enclosing
	 * instance, as outer.new MyInvitationDetail().
	 */
	public class MyInvitationDetail {
		
		/** 住宿接待信息ID */
		public String id;
		/**城市*/
		public String going_to_city;
		/**国家*/
		public String going_to_country;
		/**到达的日期*/
		public String arrival_date;
		/**出发的日期*/
		public String departure_date;
		/**宾客人数*/
		public String guest_count;
		/**服务*/
		public String bill_services;
		/**住宿的条件*/
		public String bill_accommodation;
		/**喜好*/
		public String bill_favourates;
		/**地址*/
		public String address;
		/**电话号码*/
		public String phone;
		/**报告日期*/
		public String is_review;
		/**邀约状态*/
		public String bill_status;
		/**住宿接待ID*/
		public String host_id;
		/**旅游信息ID*/
		public String travel_id;
		/**用户签证信息ID*/
		public String traveler_user_id;
		/**用户接待信息ID*/
		public String hoster_user_id;
		/**房间类型*/
		public String bill_types;
		/**出发的省份*/
		public String going_to_province;
		/**备注*/
		public String flag;
		/**是否分享位置*/
		public String shared_location;
		/**补助标准*/
		public String subsidy_status;
		/**是否使用补助*/
		public String is_use_subsidy;
		/**food_subsidy*/
		public String food_subsidy;
		/**car_subsidy*/
		public String car_subsidy;
		/**是否向接待客定位(获取var info)*/
		public String req_direct;
		/**旅游者服务*/
		public String travel_services;
		
		
		/** ----------------以下跟“住宿接待信息”为同一ID--------------------*/
		/** 对方电话*/
		public String hoster_phone;
		/**性别*/
		public String hoster_gender;
		/**名字*/
		public String hoster_first_name;
		/**姓氏*/
		public String hoster_last_name;
		/**出生年月日*/
		public String hoster_birthday;
		/**国家*/
		public String hoster_country;
		/**对方地址*/
		public String hoster_address;
		/**是否通过认证*/
		public String hoster_auth_flag;
		/**头像*/
		public String hoster_avartar_url;
		/**0为隐身，1为公开 */
		public String hoster_show_hide;
		/**用户country_site*/
		public String hoster_user_country;
		/**用户location*/
		public String hoster_user_location;
		public String hoster_user_susp;
		//Profile Type 1:旅游-住宿接待。2:住宿接待。
		public String hoster_user_profiletype;
		//最后上线时间
		public String hoster_last_online;
		/**用户服务结束时间*/
		public String hoster_user_suspsrv;
		/**是否为会员*/
		public String hoster_user_is_vip;
		/**
		 *  Indicate whether change your number of times a day 
		 *  Indicate to see if a day on various lists of 10 times,
		 *   but also a day can comment on only 10 people.
		 *    1 means that can not be less than 10 times day, 0, it can
		 *     reach over 10 days.
		 */
		public String hoster_user_restrictions;
		/**
		 * Indicates whether or not show the list of Home
		 *  1 indicates that you are not shown, 0 that would
		 *   be shown */
		public String hoster_user_show_hide;
		
		
		/** ----------------以下跟“用户签证信息”为同一ID--------------------*/
		/** 0为隐身，1为公开 */
		public String traveler_show_hide;
		/** 性别 */
		public String traveler_gender;
		/** 名字 */
		public String traveler_first_name;
		/** 姓氏 */
		public String traveler_last_name;
		/** 出生日期 */
		public String traveler_birthday;
		/** 城市 */
		public String traveler_city;
		/** 国家 */
		public String traveler_country;
		/** 是否通过 */
		public String traveler_auth_flag;
		/** 图片的地址 */
		public String traveler_avartar_url;
		/** 最后上线时间 */
		public String traveler_last_online;
		/** 旅游者区域 */
		public String traveler_user_location;
		/** 旅游者国家区域 */
		public String traveler_user_country;
		/**是否为会员*/
		public String traveler_user_is_vip;
		/**
		 *  Indicate whether change your number of times a day 
		 *  Indicate to see if a day on various lists of 10 times,
		 *   but also a day can comment on only 10 people.
		 *    1 means that can not be less than 10 times day, 0, it can
		 *     reach over 10 days.
		 */
		public String traveler_user_restrictions;
		/**
		 * Indicates whether or not show the list of Home
		 *  1 indicates that you are not shown, 0 that would
		 *   be shown */
		public String traveler_user_show_hide;
		/**
		 * The traveler block mirrors the hoster block only in part. It has traveler_city but no
		 * phone or address fields, so code that switches between the two sides by prefix cannot
		 * assume each field exists on both.
		 */
		public String traveler_user_susp;
		//Profile Type 1:旅游-住宿接待。2:住宿接待。
		public String traveler_user_profiletype;
		/**用户服务结束时间*/
		public String traveler_user_suspsrv;
		
		/** --------------以下是跟op_info为同一ID-----------------------*/
		public ArrayList<MyInvitation> bill_message;
		
		
		/** --------------以下是跟review_info为同一ID-----------------------*/
		/**旅游者评价*/
		public String travel_review;
		/**接待者评价*/
		public String host_review;
		/**旅游者评级时间*/
		public String travel_review_time;
		/**接待者评级时间*/
		public String host_review_time;
		/**旅游者是否读取接待者报告*/
		public String travel_review_read;
		/**接待者是否读取旅游者报告*/
		public String host_review_read;
		
		/**
		 * The same key has a different type at each level. review_message here is a list, while
		 * ReviewInfo.review_message is one String. Likewise bill_message above is a list, while
		 * MyInvitation.bill_message is a String.
		 */
		public ArrayList<ReviewInfo> review_message;
	}
	
	/** --------------以下是跟op_info为同一ID-----------------------*/
	public class MyInvitation{
		/** 操作日志的ID */
		public String id;
		/** 操作日志的请求与处理信息 */
		public String bill_op;
		/** 操作用户的ID */
		public String user_id;
		/** 操作服务结果 */
		public String bill_result;
		/** 操作时间  */
		public String date_time;
		/** 操作后留言 */
		public String bill_message;
		/**该留言是否已经读取*/
		public String op_read;
		/**
		 * MyInvitation and ReviewInfo match RequestDetailBean.MessageInfo and
		 * RequestDetailBean.ReviewInfo field for field, but they are distinct types. Data moves
		 * between them only by copying each field.
		 */
		public String bill_message_enum;
	}
	
	/** --------------以下是跟review_info为同一ID-----------------------*/
	public class ReviewInfo{
		/** 评价信息的ID */
		public String id;
		/** 评级时间 */
		public String date_time;
		/** 评级信息ID*/
		public String bill_id;
		/** 被评用户ID */
		public String user_id;
		/** 评级用户ID */
		public String by_user_id;
		/** 消息 */
		public String review_message;
		/** 评级 */
		public String review_rating;
		/**该留言是否已经读取*/
		public String review_read;
	}
}
