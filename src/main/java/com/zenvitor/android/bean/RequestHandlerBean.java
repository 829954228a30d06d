package com.zenvitor.android.bean;

import java.util.ArrayList;

public class RequestHandlerBean {
	
	/** 列表*/
	public ArrayList<BillStatusInfo> list;

	/**
	 * bill_status is a String, and "" passed to Integer.parseInt throws NumberFormatException, so
	 * test for empty first.
	 */
	public class BillStatusInfo{
		
		/**
		 * 操作后的订单状态(申请1,提交2,取消3, 接受4, 拒绝5 ,投诉 6, 投诉最终处理7, 添加投诉处理结果8，评价9),
		 * 如果没有订单状态则是空的""
		 */
		public String bill_status;
	}

}
