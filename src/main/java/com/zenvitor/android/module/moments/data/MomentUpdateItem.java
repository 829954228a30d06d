package com.zenvitor.android.module.moments.data;

/**
 * One moments update reported to the notifier: its kind, how many items it covers and the raw
 * payload the server sent with it.
 */
public class MomentUpdateItem {
	public int type;
	public int count;
	public String payload;
}
