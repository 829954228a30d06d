/*
 * Holds a popular-country detail response as nested objects. The top level carries the country's
 * own data in popularCountry and a list of HostBaseBean, one per province. Each HostBaseBean pairs
 * a place, typed as PopularCountryBean, with its hostList. Each item in hostList couples one
 * HostBean with one UserBean. Every member is a public field, and the nested classes are
 * non-static inner classes.
 */
package com.zenvitor.android.bean;

import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;

import java.util.List;

/**
 * 热门国家详情接口解析
 */
public class PopularCountryDetailBean {

	/** 热门国家省份信息*/
	public PopularCountryBean popularCountry;
	/** 各省份下的接待列表*/
	public List<HostBaseBean> list;
	
	/**
	 * 热门国家下的省份信息
	 */
	public class HostBaseBean{
		
		/**
		 * Uses the same PopularCountryBean type as the top-level popularCountry.
		 */
		public PopularCountryBean city;
		public List<HostListBean> hostList;
	}
	
	/**
	 * 省份下的接待信息---接待信息与用户信息为同一ID
	 */
	public class HostListBean{
		
		/**
		 * HostBean keeps only the listing's place, dates, guest count and service; the person's
		 * profile lives in the paired user field.
		 */
		public HostBean host;
		public UserBean user;
	}
	
	/**
	 * 省份下的接待信息
	 */
	public class HostBean{
		
		public String id;
		public String city;
		public String province;
		public String country;
		public String gender;
		public String start_date;
		public String end_date;
		public String guest_count;
		public String service;
	}
	
	/**
	 * 省份下的用户信息
	 */
	public class UserBean{
		
		public String location;//用户区域
		public String country; //用户国家
		public String last_online;
		public String suspsrv;
		public String is_vip;
		public String restrictions;
		public String profiletype;
		public String susp;
		public String gender;
		public String first_name;
		public String birthday;
		public String auth_flag;
		public String about;
		public String province;
		public String time_zone;
		public String id;
		public String city;
		public String avartar_url;
		public String fluent_lang;
		public String online_status;
	}
}
