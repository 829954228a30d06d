/*
 * Holds two int flags, each 0 until set.
 */
package com.zenvitor.android.bean;

public class FlagBeen {
	
	public int pending_flag ;
	
	public int plans_flag ;
}
