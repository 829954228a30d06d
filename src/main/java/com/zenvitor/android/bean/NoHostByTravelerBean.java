package com.zenvitor.android.bean;

/**
 * 【旅行者没有住宿接待信息的列表】
 */
public class NoHostByTravelerBean extends HostAndTravel{

	/** 接待信息列表ID */
	public String id;
	/** 旅行日期 */
	public String start_date;
	/** 回程日期 */
	public String end_date;
	/** 宾客的人数 */
	public String guest_count;
	/** 服务的项目 */
	public String service;
	/** 备注 */
	public String message;
	/** 接待的城市 */
	public String host_city;
	/** 接待的国家 */
	public String host_country;
	/** 接待的省份 */
	public String host_province;
	/** 用户的ID */
	public String user_id;
	/** 地址 */
	public String address;
	/** 性别 */
	public String gender;
	/** 电话 */
	public String phone;
	/** 状态 */
	public String status;
	/** 住宿名称 */
	public String property_name;
	/** 掌握的语言 */
	public String fluent_lang;
	/** 相册 */
	public String gallery;
	/** 修改的日期 */
	public String modify_date;
	/** 显示/隐藏 */
	public String show_hide;
	/**
	 * Unlike the other HostAndTravel subclasses, this bean names its dates start_date and end_date
	 * and its place host_city, host_country and host_province. Code that handles the subclasses
	 * alike must read these by the concrete type.
	 */
	public String wallpaper_id;
	/**
	 * property_name exists only on this subclass.
	 */
	public String wallpaper_path;
	
	/**
	 * ---------------------在下面是以上面ID为同一ID---------
	 */
	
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
