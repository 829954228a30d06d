package com.zenvitor.android.bean;

/**
 * Wrapper only; Info holds the insert result as text, not a number.
 */
public class AddInfo {

	public class Info{
		public String insert_status ; // 0：提交失败(表示已申请过) 99：抛异常 >0：添加成功并返回添加记录主键ID
	} 
	
}
