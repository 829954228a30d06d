package com.zenvitor.android.entities.profile;

/**
 * Type that HostPlanContainer implements; it names the id accessor.
 */
public interface Identifiable {
	int getId();
}
