/*
 * Minimal uid and created-date contract shared by status types.
 */
package com.zenvitor.android.module.moments.contracts;

public interface IdAndDate {
	String getUid();
	String getCreatedDate();
}
