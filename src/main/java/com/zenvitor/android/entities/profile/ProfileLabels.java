package com.zenvitor.android.entities.profile;

public interface ProfileLabels {
	String getPrimaryLabel();
	String getSecondaryLabel();
	boolean isLabelled();
}
