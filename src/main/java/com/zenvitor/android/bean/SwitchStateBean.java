/*
 * Wraps a code and a message, a list of status entries, and a plain data string.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class SwitchStateBean {

	public String code;
	public String message;
	public ArrayList<SwitchState> list;
	//如果status值没有改变，data里面就原样输出原来的status的值
	public String data;

	public class SwitchState{
		
		public String status;
	}
}
