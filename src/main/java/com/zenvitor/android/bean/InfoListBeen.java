/*
 * Pairs a list of bill statuses with a list of AddInfo records.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class InfoListBeen {
	public class Info{
		public String bill_status;
	}
	public ArrayList<Info> list;
	public ArrayList<AddInfo> data;
}
