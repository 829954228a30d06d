package com.zenvitor.android.entities.profile;

/**
 * Marker type that InviteRequest implements.
 */
public interface ProfileMarkerC {
}
