package com.zenvitor.android.entities.profile;

/**
 * Marker type that TravelPending implements.
 */
public interface TravelPendingEntity {
}
