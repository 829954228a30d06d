/*
 * Wraps a response code, a message and a session token.
 */
package com.zenvitor.android.bean;

public class SessionBean {
	
	public String code;
	public String message;
	public SessionInfo data;
	
	/**
	 * True only when code equals "000000"; a null code throws NullPointerException.
	 */
	public Boolean responseIsSuccess(){
		if (code.equals("000000")) {
			return true;
		}
		return false;
	}
	
	public class SessionInfo{
		public String session;
	}
}
