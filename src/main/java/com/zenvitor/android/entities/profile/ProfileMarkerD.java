package com.zenvitor.android.entities.profile;

/**
 * Marker type that TravelProfile implements.
 */
public interface ProfileMarkerD {
}
