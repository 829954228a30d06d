/*
 * Wraps a list of HomeProfileBean; the empty constructor leaves list null.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class HomeCacheProfileBean {

	public ArrayList<HomeProfileBean> list;
	
	public HomeCacheProfileBean(){
		
	}
 
}
