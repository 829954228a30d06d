package com.zenvitor.android.entities.profile;

/**
 * Type that TravelPlan implements; it names the id accessor.
 */
public interface TravelPlanEntity {
	int getId();
}
