package com.zenvitor.android.entities.profile;

/**
 * A stored user entity, keyed by its user id.
 */
public interface ProfileEntity {
	String getUserId();
}
