/*
 * Holds a list of CityInfo entries naming a city with its province and country, locally and in
 * English.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class CityBean {
	
	public ArrayList<CityInfo> list;
	 
	public class CityInfo implements Comparable<CityInfo>{
		
		public String id;
		public String country;
		public String country_en;
		public String province;
		public String city;
		public String code;
		public String province_en;
		
		public String city_en;
		 
		/**
		 * Compares this entry's province_en with the other entry's city_en.
		 */
		@Override
		public int compareTo(CityInfo another) {
			return this.province_en.compareTo(another.city_en);
		}
	}
	
}
