package com.zenvitor.android.entities.profile;

/**
 * Type that TravelProfile implements; it names the id accessor.
 */
public interface ProfileMarkerD {
	int getId();
}
