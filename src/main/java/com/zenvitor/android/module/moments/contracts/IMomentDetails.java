/*
 * Read-only moment details; MomentEntry implements it from its backing JSON.
 */
package com.zenvitor.android.module.moments.contracts;

import java.util.Date;

public interface IMomentDetails {
	String getGuid();
	String getAuthorName();
	int getType();
	String getPlaceId();
	Date getDate();
	String getLastDateText();
	String getMessage();
}
