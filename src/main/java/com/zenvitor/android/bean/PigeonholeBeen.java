/*
 * Holds a list of archive entries, each pairing an archive value with count_num.
 */
package com.zenvitor.android.bean;

import java.util.ArrayList;

public class PigeonholeBeen {
	
	/** 列表*/
	public ArrayList<HoleBeen> list;
	
	public class HoleBeen{
		
		public String archive;
		public String count_num;
	}

}
