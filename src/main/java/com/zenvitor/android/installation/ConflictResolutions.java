/*
 * Lists the modes the install handlers use to record how a clash with stored data was handled.
 */
package com.zenvitor.android.installation;

public interface ConflictResolutions {
	public static enum ConflictMode {
		NORMAL, SKIP, REPLACE, COMBINE, RENAME
	}
}
