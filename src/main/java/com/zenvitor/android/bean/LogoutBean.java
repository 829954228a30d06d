package com.zenvitor.android.bean;

/**
 * Here data is a plain String, while other beans hold an object under data.
 */
public class LogoutBean {
	/**{“code”:”000000”, ”message”:””, ”data”:”<data>”}
	 * code: Return error code
	    message: Return detail error message of code
	    data: Return predefined data string in the API definition
	 */
	public String code,message,data;
}
