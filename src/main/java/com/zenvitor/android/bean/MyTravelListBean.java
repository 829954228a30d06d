package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * The list and both element types are non-static inner classes, so each element built by hand
 * needs an enclosing MyTravelListBean.
 */
public class MyTravelListBean {
	
	public ArrayList<MyTravelList> list;

	/**
	 * id here is the user's ID, while DiaReview.id is a separate visa-information ID. Match a
	 * DiaReview to its user through DiaReview.user_id, never through its id.
	 */
	public class MyTravelList {
		
		/** 用户ID */
		public String id;
		/** 邮箱 */
		public String email;
		/** 邮箱验证标志 */
		public String email_flag;
		/** 姓名 */
		public String first_name;
		/** 姓 */
		public String last_name;
		/** 用户性别 */
		public String gender;
		/** 职业 */
		public String job;
		/** 公司 */
		public String company;
		/** 头像*/
		public String avartar_url;
		/** 出生日期 */
		public String birthday;
		/** 教育程度 */
		public String education;
		/** 兴趣 */
		public String interest;
		/** 国家 */
		public String country;
		/** 省份 */
		public String province;
		/** 城市 */
		public String city;
		/** 是否通过认证 */
		public String auth_flag;
		/** 时区 */
		public String time_zone;
		/** 用户关于 */
		public String about;
		/** 真实名字 */
		public String actual_name;
		/** 真实头像 */
		public String actual_pic_url;
		/** 所在地 */
		public String location;
		/** 成员 */
		public String member_since;
		/** 最近在线时间 */
		public String last_online;
		
		/** --------------以下是与dia_profile为同一ID-----------------------*/
		public ArrayList<DiaReview> profiles;
	}
	
	/** --------------以下是与dia_profile为同一ID-----------------------*/
	public class DiaReview {
		/** 签证信息ID */
		public String id;
		/** 签证用户ID */
		public String user_id;
		/** 到达日期 */
		public String arrival_date;
		/** 离开日期 */
		public String departure_date;
		/** 出行城市 */
		public String going_to_city;
		/** 出行的国家 */
		public String going_to_country;
		/** 客人的数量 */
		public String guest_count;
		/** 状态 */
		public String status;
		/** 信息 */
		public String message;
		/** 修改的日期 */
		public String modify_date;
		/** 服务的项目 */
		public String service;
	}
}
