/*
 * Serializable holder of three public fields (a popular-search area list, a country entry and a
 * zone search bean) with no logic of its own.
 */
package com.zenvitor.android.entities.tpdata.bean;

import com.zenvitor.android.bean.CountryListBean;
import com.zenvitor.android.bean.PopularSearch;

import java.io.Serializable;
import java.util.List;

public class MultiTypeSearchBean implements Serializable{
	
	private static final long serialVersionUID = -3399448738973766404L;

	public MultiTypeSearchBean() {

	}

	public List<PopularSearch.PopularSearchArea> popularSearchAreaList;

	public CountryListBean.CountryBean countryBean;

	public ZoneSearchBean zoneSearchBean;


}
