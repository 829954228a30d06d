/*
 * Holds a province list whose entries can be sorted by English province name.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * 
 * @description <p>省份列表</p>
 */
public class ProvinceBean {
	
	public ArrayList<ProvinceInfo> list;
	
	public class ProvinceInfo implements Comparable<ProvinceInfo>{
		
		//省份的ID
		public String id;
		//省份的名称(中文)
		public String province;
		//省份的名称(英文)
		public String province_en;
		//四位数字
		public String code;
		//国家名称(中文)
		public String country;
		//国家名称(英文)
		public String country_en;
		
		@Override
		public int compareTo(ProvinceInfo provinceInfo) {
			// Uses String.compareTo, so case matters: "Zhejiang" sorts before "anhui". A null
			// province_en on either side throws NullPointerException.
			return this.province_en.compareTo(provinceInfo.province_en);
		}
	}
}
