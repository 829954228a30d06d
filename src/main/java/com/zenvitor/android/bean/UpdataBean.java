/*
 * Wraps a list of entries that each carry only an update_status string.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class UpdataBean {
	public ArrayList<UpdataStatus> list;

	public class UpdataStatus {
		public String update_status;
	}
}
