package com.zenvitor.android.entities.profile;

/**
 * Type that HostProfile implements; it names the id accessor.
 */
public interface HostListItem {
	int getId();
}
