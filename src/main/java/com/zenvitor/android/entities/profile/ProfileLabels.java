/*
 * Exposes two string labels and a boolean isLabelled query.
 */
package com.zenvitor.android.entities.profile;

public interface ProfileLabels {
	String getLabelA();
	String getLabelB();
	boolean isLabelled();
}
