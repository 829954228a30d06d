package com.zenvitor.android.entities.profile;

/**
 * Marker type that HostPlanContainer implements.
 */
public interface Identifiable {
}
