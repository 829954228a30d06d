/*
 * Holds a bill operation, its message and a date-time as private strings.
 */
package com.zenvitor.android.bean;

public class BookingCoToBeen {

	private String bill_op ;
	
	private String bill_message ;
	
	private String date_time ;
}
