/*
 * Holds two unread counts as Strings; they must be parsed before any arithmetic.
 */
package com.zenvitor.android.bean;

public class ReadControllerBeen {
	
	/**
	 * 请求列表的未读消息数
	 */
	public String travel_plans_count;
	/**
	 * 邀约列表的未读消息数
	 */
	public String host_plans_count;

}
