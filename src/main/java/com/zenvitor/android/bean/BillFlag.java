package com.zenvitor.android.bean;

/**
 * One code per bill stage. As Integer, each is null when not set.
 */
public class BillFlag {
	public Integer cancelled_flag; //0:Cancelled 
	public Integer pending_flag; // 2:Rejected 5:Pending
	public Integer booked_flag; // 4:Accept ToAccept 9:Booked BookingPicCanRatTra BookingPicCan ToBeReady
	public Integer finished_flag; // 7:Finished ToFinish ToApproval ToSubmit ToRate
}
