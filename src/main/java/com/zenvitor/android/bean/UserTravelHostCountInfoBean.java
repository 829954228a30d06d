/*
 * Holder for four lists: host counts per user with auth and VIP flags, travel counts per user, and
 * host and travel location entries. Every value, counts included, is a string.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class UserTravelHostCountInfoBean {
	/**
	 * Shares its name with HostCounts.host_count: bean.host_count.get(0).host_count is the count
	 * string, which needs parsing before any arithmetic.
	 */
	public ArrayList<HostCounts> host_count;
	public ArrayList<TravelCounts> travel_count;
	public ArrayList<LastHostInfo> last_host_info;
	public ArrayList<LastTravelInfo> last_travel_info;

	public class HostCounts {
		public String host_count;
		public String user_id;
		public String auth_flag;
		public String is_vip;
	}

	public class TravelCounts {
		public String travel_count;
		public String user_id;
	}

	public class LastHostInfo {
		public String user_id;
		public String id;
		public String host_country;
		public String host_city;
		public String host_province;
	}

	public class LastTravelInfo {
		public String user_id;
		public String id;
		public String going_to_country;
		public String going_to_city;
		public String going_to_province;
	}
}
