package com.zenvitor.android.cache.entities;

import com.zenvitor.android.cache.SoftEntityCache;
import com.zenvitor.android.entities.profile.UserProfile2;

/**
 * Adds nothing to the base cache; profiles are stored under String keys through its inherited
 * methods.
 */
public class ProfileUidCache extends SoftEntityCache<String, UserProfile2> {
}
