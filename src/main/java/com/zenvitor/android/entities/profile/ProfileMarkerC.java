package com.zenvitor.android.entities.profile;

/**
 * Type that InviteRequest implements; it names the id accessor.
 */
public interface ProfileMarkerC {
	int getId();
}
