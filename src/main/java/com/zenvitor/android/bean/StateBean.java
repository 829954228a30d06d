/*
 * Wraps a response code, a message and a list of status entries.
 */
package com.zenvitor.android.bean;

import java.util.List;

public class StateBean {
	
	public String code;
	public String message;
	public List<State> data;
	
	public class State{
		
		public String status;
	}

}
