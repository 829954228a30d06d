/*
 * Wraps a country list response: code "000000" marks success, and data.list holds countries
 * sortable by English name.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class CountryListBean {

	public String code ; // 返回码 000000-成功 else 接口错
	public String message ; // 接口调用结果描述
	public CountryInfo data ;
	
	/**
	 * Calls equals on code, so a null code throws NullPointerException instead of returning false.
	 */
	public Boolean isSuccess(){
		return code.equals("000000")  ? true : false;
	}
	
	public class CountryInfo{
		public ArrayList<CountryBean> list;
	}
	
	public class CountryBean implements Comparable<CountryBean>{

		public String id;

		public String level;
		public String isbottom;
		public String code;

		public String name;
		public String name_en;
		 
		@Override
		public int compareTo(CountryBean another) {
			return this.name_en.compareTo(another.name_en);
		}
	}

}
