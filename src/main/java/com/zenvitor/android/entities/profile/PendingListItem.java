package com.zenvitor.android.entities.profile;

/**
 * Type that HostPending implements; it names the id accessor.
 */
public interface PendingListItem {
	int getId();
}
