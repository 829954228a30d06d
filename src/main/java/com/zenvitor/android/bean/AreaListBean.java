/*
 * Holds one decoded list of areas, each a flat record of public String fields: its own id, level,
 * code and names, plus the country, province, city and county names above it, each in a local and
 * an English form. Nothing is parsed or checked here; the fields are filled from outside and read
 * back through plain accessors.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * One level of the area tree as the server lists it. Each area carries its own names and the names
 * of the levels above it.
 */
public class AreaListBean {
	public ArrayList<AreaBean> list;

	/**
	 * AreaBean is a non-static inner class, so each instance needs an enclosing AreaListBean; code
	 * that creates one directly must write outer.new AreaBean().
	 */
	public class AreaBean {
		public String id;
		/**
		 * level and isbottom are kept as raw text; no numeric or boolean meaning is applied to
		 * them here.
		 */
		public String level;
		public String isbottom;
		public String code;
		/**
		 * name and name_en have no accessors, unlike the other name pairs, so code reads them as
		 * fields.
		 */
		public String name;
		public String name_en;
		public String country;
		public String country_en;
		public String province;
		public String province_en;
		public String city;
		public String city_en;
		public String county;
		public String county_en;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getIsbottom() {
			return isbottom;
		}

		public void setIsbottom(String isbottom) {
			this.isbottom = isbottom;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		/**
		 * The English accessors drop the underscore: getCountryEn reads country_en, and the same
		 * holds for the province, city and county pairs.
		 */
		public String getCountryEn() {
			return country_en;
		}

		public void setCountryEn(String country_en) {
			this.country_en = country_en;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getProvinceEn() {
			return province_en;
		}

		public void setProvinceEn(String province_en) {
			this.province_en = province_en;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCityEn() {
			return city_en;
		}

		public void setCityEn(String city_en) {
			this.city_en = city_en;
		}

		public String getCounty() {
			return county;
		}

		public void setCounty(String county) {
			this.county = county;
		}

		public String getCountyEn() {
			return county_en;
		}

		public void setCountyEn(String county_en) {
			this.county_en = county_en;
		}
	}
}
