package com.zenvitor.android.bean;

import java.util.ArrayList;

public class AllProfileNewBean {

	public String code; // 000000-请求成功 else：接口错误
	public String message; 
	public HostAndTravelInfo data;
	
	/**
	 * Only the exact code "000000" counts as success. code must be set first, because equals is
	 * called on it and a null code throws NullPointerException.
	 */
	public Boolean responseIsSuccess(){
		return code.equals("000000") ? true : false;
	}
	
	/**
	 * Users grouped by verification kind. No list is initialized here, so a list missing from the
	 * response stays null.
	 */
	public class HostAndTravelInfo{
		public ArrayList<HostAndTravelerNewBean> HostByTravelerNew; // Host by Traveler认证 	
		public ArrayList<HostAndTravelerNewBean> TravelByTravelerNew; // Traveler by Traveler认证
		public ArrayList<HostAndTravelerNewBean> TravelByHosterNew; // Traveler by Host	
		public ArrayList<HostAndTravelerNewBean> NoTravelHostNew; // 未进行旅行认证的房东
	}
	
	/**
	 * All values are kept as strings, including flags such as auth_flag and email_flag, so compare
	 * them as text rather than as booleans or numbers.
	 */
	public class HostAndTravelerNewBean {
		public String id; // 用户ID	
		public String last_name; // 姓	
		public String first_name; // 名	
		public String email; // email	
		public String avartar_url; // 头像路径	
		public String country; // 用户所在国家	
		public String province; // 用户所在省	
		public String city; // 用户所在城市	
		public String about; // 自我描述	
		public String interest; // 兴趣爱好	
		public String wallpaper_id; // 背景图ID	
		public String wallpaper_path; // 背景图路径	
		public String time_zone; // 用户所在时区	
		public String local_language; // native language	
		public String gender; // 性别	
		public String member_since; // 注册时间	
		public String profiletype; // 用户类型	
		public String show_hide; // 是否显示水印	
		public String restrictions; // 当前账号禁止行为	
		public String susp; // 是否被禁用	
		public String suspsrv; // 是否被暂停使用	
		public String online_status;
		public String notify_sound_state; // 是否静音	
		public String cur_endpoint; // 当前用户在线终端	
		public String education; // 教育	
		public String job; //工作	
		public String company; // 公司	
		public String last_online; // 上次在线时间	
		public String actual_name;
		public String actual_pic_url; // 实际照片路径	
		public String auth_flag; // false-没有经过旅行认证 true-经过旅行认证的	
		public String birthday; //生日
		public String location; // city + country	
		public String email_flag; // 邮箱是否验证
		/**
		 * One user may carry several host and several travel profiles.
		 */
		public ArrayList<HostProfileHomeBean> host_profile; // host信息
		public ArrayList<TravelProfileHomeBean> travel_profile; // travel信息
	}
	
	/**
	 * Host-side location record tied to a user through user_id.
	 */
	public class HostProfileHomeBean {
		public String id; // Host id	
		public String modify_date; // Host 修改时间	
		public String user_id; // 用户id	
		public String host_country; // Host 国家	
		public String host_province; // Host 省	
		public String host_city; // Host 城市
	}
	
	/**
	 * Travel destination record tied to a user through user_id.
	 */
	public class TravelProfileHomeBean {
		public String id; // Traveler id	
		public String modify_date; // Traveler 修改时间	
		public String user_id; // 用户id	
		public String going_to_country; // Traveler 国家	
		public String going_to_province; // Traveler 省	
		public String going_to_city; // Traveler 城市
	}
}
