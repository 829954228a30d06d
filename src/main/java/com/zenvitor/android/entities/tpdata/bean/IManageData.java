/*
 * Read-only view of a managed member record, with no setters, in which every attribute, including
 * location, online state, flags and service, is exposed as a String getter.
 */
package com.zenvitor.android.entities.tpdata.bean;

public interface IManageData {
	public String getUserId();
	public String getId() ;
	public String getFirstName();
	public String getCountry();
	public String getProvince();
	public String getCity();
	public String getLocation();
	public String getGender();
	public String getBirthday();
	public String getLastOnline();
	public String getAvartarUrl();
	public String getTimeZone();
	public String getOnlineStatus();
	public String getAuthFlag() ;
	public String getIsVip();
	public String getFluentLang();
	public String getService();
	public String getUCountry();
	public String getUProvince();
	public String getUCity();
}
