/*
 * Same shape as UpdataBean: a list of entries holding one update_status string each.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class UpdateBean {
	public ArrayList<UpdateStatus> list;

	public class UpdateStatus {
		public String update_status;
	}
}
