package com.zenvitor.android.bean;

/**
 * 【接待者不是旅行者的列表】
 */
public class NoTravelByHosterTravelerBean extends HostAndTravel {

	/** 接待信息列表ID */
	public String id;
	/** 去的城市 */
	public String going_to_city;
	/** 去的国家 */
	public String going_to_country;
	/** 启程的时间 */
	public String arrival_date;
	/** 回程的时间 */
	public String departure_date;
	/** 宾客的人数 */
	public String guest_count;
	/** 服务的项目 */
	public String service;
	/** 备注 */
	public String message;
	/** 用户的ID */
	public String user_id;
	/** 地址  */
	public String address;
	/** 性别 */
	public String gender;
	/** 电话  */
	public String phone;
	/** 状态 */
	public String status;
	/** 掌握的语言 	 */
	public String fluent_lang;
	/** 相册 */
	public String gallery;
	/** 修改的日期 */
	public String modify_date;
	/** 显示/隐藏	 */
	public String show_hide;
	/** 旅游者省份*/
	public String going_to_province;
	/**
	 * This has the same field set as TravelByTravelerBean, going_to_* and
	 * arrival_date/departure_date included, but it is a separate type. Data moves between the two
	 * only by copying fields, and property_name is absent here.
	 */
	public String wallpaper_id;
	/**
	 * wallpaper_path is a String like wallpaper_id.
	 */
	public String wallpaper_path;
	
	//-----------------与签证信息同一ID------------------
	/** 邮箱 */
	public String user_email;
	/** 邮箱验证标志 */
	public String user_email_flag;
	/** 姓名 */
	public String user_first_name;
	/** 姓 */
	public String user_last_name;
	/** 用户性别 */
	public String user_gender;
	/** 职业 */
	public String user_job;
	/** 公司 */
	public String user_company;
	/** 头像*/
	public String user_avartar_url;
	/** 出生日期 */
	public String user_birthday;
	/** 教育程度 */
	public String user_education;
	/** 兴趣 */
	public String user_interest;
	/** 国家 */
	public String user_country;
	/** 省份 */
	public String user_province;
	/** 城市 */
	public String user_city;
	/** 是否通过认证 */
	public String user_auth_flag;
	/** 时区 */
	public String user_time_zone;
	/** 用户关于 */
	public String user_about;
	/** 所在地 */
	public String user_location;
	/** 成员 */
	public String user_member_since;
	/** 最近在线时间 */
	public String user_last_online;
	/** 通知声音状态 */
	public String user_notify_sound_state;
	/** 在线状态*/
	public String user_online_status;

}
