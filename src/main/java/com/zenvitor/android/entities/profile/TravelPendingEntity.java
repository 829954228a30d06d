package com.zenvitor.android.entities.profile;

/**
 * Type that TravelPending implements; it names the id accessor.
 */
public interface TravelPendingEntity {
	int getId();
}
