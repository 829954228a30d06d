package com.zenvitor.android.entities.profile;

/**
 * Marker type that HostPending implements.
 */
public interface PendingListItem {
}
