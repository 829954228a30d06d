/*
 * Holds the list returned by the read_operation_request call; each entry carries only an op_read
 * string.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

/**
 * call/read_operation_request接口的bean
 */
public class OpReadBean {

	public ArrayList<OpReadInfo> list;
	
	public class OpReadInfo{
		
		//该字段返回为1，说明操作成功了
		public String op_read;
		
	}
}
