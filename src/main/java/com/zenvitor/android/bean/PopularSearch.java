package com.zenvitor.android.bean;

import java.util.List;

/**
 * The server's list of popular search areas, read with Gson.
 */
public class PopularSearch {
	private List<PopularSearchArea> data;

	public List<PopularSearchArea> getData() {
		return data;
	}

	/**
	 * One popular area with its level and the names of the levels above it.
	 */
	public static class PopularSearchArea {
		private String id;
		private String level;
		private String code;
		private String name;
		private String name_en;
		private String country;
		private String country_en;
		private String province;
		private String province_en;
		private String isbottom;

		public String getId() {
			return id;
		}

		public String getLevel() {
			return level;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getNameEn() {
			return name_en;
		}

		public String getCountry() {
			return country;
		}

		public String getCountryEn() {
			return country_en;
		}

		public String getProvince() {
			return province;
		}

		public String getProvinceEn() {
			return province_en;
		}

		public String getIsbottom() {
			return isbottom;
		}
	}
}
