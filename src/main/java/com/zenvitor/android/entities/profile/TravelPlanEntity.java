package com.zenvitor.android.entities.profile;

/**
 * Marker type that TravelPlan implements.
 */
public interface TravelPlanEntity {
}
