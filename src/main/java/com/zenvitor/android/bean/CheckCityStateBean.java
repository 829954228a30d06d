package com.zenvitor.android.bean;

/**
 * status is text, so compare it to "0", "1" or "2" as strings.
 */
public class CheckCityStateBean {
	/** 0- non-available city, 1- go ahead and view host listing and find host, 2- 
	 * all available cities currently host listing empty */
	public String status;
}
