/*
 * Server reply envelope: a status code, a message and a data block holding five lists of beans.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class HostAndTravelBean{

	public String code;
	public String message;
	public HostAndTravelInfo data;
	
	public class HostAndTravelInfo{

		public ArrayList<HostByTravelerBean> HostByTraveler;
		public ArrayList<TravelByTravelerBean> TravelByTraveler;
		public ArrayList<TravelerByHosterBean> TravelByHoster;
		public ArrayList<NoHostByTravelerBean> NoHostByTraveler;
		public ArrayList<NoTravelByHosterTravelerBean> NoTravelByHosterTraveler;
	}

	public Boolean responseIsSuccess() {
		// Needs code to be non-null; true only when it equals "000000" exactly.
		return code.equals("000000") ? true : false;
	}
}
