/*
 * Holds area search results as four lists (countries, provinces, cities, counties), each entry
 * type sortable by its English name. Each level repeats the fields of the level above in local and
 * English forms, so a county entry alone names its city, province and country.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class AreaSearchListBean {

	public ArrayList<CountryListBean> countries;
	public ArrayList<ProvinceListBean> provinces;
	public ArrayList<CityListBean> cities;
	public ArrayList<CountyListBean> county;
	
	public class CountryListBean implements Comparable<CountryListBean>{
		public String id;
		public String level;
		public String isbottom;
		public String code;
		public String name;
		public String name_en;
		/**
		 * Orders by name_en with String.compareTo, which is case-sensitive, so "Zambia" sorts
		 * before "albania"; a null name_en on either side throws NullPointerException.
		 */
		@Override
		public int compareTo(CountryListBean another) {
			return this.name_en.compareTo((another.name_en));
		}
	}
	
	public class ProvinceListBean implements Comparable<ProvinceListBean>{
		public String id;
		public String level;
		public String isbottom;
		public String code;
		public String name;
		public String name_en;
		public String country;
		public String country_en;
		/**
		 * Same name_en ordering as CountryListBean.
		 */
		@Override
		public int compareTo(ProvinceListBean another) {
			return this.name_en.compareTo((another.name_en));
		}
	}
	
	public class CityListBean implements Comparable<CityListBean>{
		public String id;
		public String level;
		public String isbottom;
		public String code;
		public String name;
		public String name_en;
		public String country;
		public String country_en;
		public String province;
		public String province_en;
		/**
		 * Same name_en ordering as CountryListBean.
		 */
		@Override
		public int compareTo(CityListBean another) {
			return this.name_en.compareTo((another.name_en));
		}
	}
	public class CountyListBean implements Comparable<CountyListBean>{
		public String id;
		public String level;
		public String isbottom;
		public String code;
		public String name;
		public String name_en;
		public String country;
		public String country_en;
		public String province;
		public String province_en;
		public String city;
		public String city_en;
			/**
			 * Same name_en ordering as CountryListBean.
			 */
			@Override
		public int compareTo(CountyListBean another) {
			return this.name_en.compareTo((another.name_en));
		}
	}
	
	
}
