/*
 * Holds a list of AddStatus entries, each carrying one insert_status string.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class AddBean {

	public ArrayList<AddStatus> list ;
	
	
	public class AddStatus{
		public String insert_status ; // succ fail
	}
	

	
}
