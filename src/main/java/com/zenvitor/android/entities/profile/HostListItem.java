package com.zenvitor.android.entities.profile;

/**
 * Marker type that HostProfile implements.
 */
public interface HostListItem {
}
