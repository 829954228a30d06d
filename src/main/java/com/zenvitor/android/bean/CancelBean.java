/*
 * Pairs a cancellation reason's display text with its type code, Serializable with a fixed
 * serialVersionUID so stored instances stay readable.
 */
package com.zenvitor.android.bean;

import java.io.Serializable;

public class CancelBean implements Serializable{
	
	private static final long serialVersionUID = -8784168143486234305L;
	/**
	 * The four reason codes are distinct single bits; Other is -1, which has every bit set.
	 */
	public static final int CancelBookingReasonFirst = 0x04;  
	public static final int CancelBookingReasonSecond = 0x08;
	public static final int CancelBookingReasonThird = 0x10;
	public static final int CancelBookingReasonFourth = 0x20;
	public static final int CancelBookingReasonOther = -1;
	
	public String headerText;
	public int reasonType;
	
	public CancelBean(String reSon , int type  ) {
		this.headerText = reSon;
		this.reasonType = type;
	}
}
