/*
 * Declares a string-keyed cache of UserProfileBundle objects with no behavior of its own.
 */
package com.zenvitor.android.cache.entities;

import com.zenvitor.android.cache.SoftEntityCache;
import com.zenvitor.android.entities.profile.UserProfileBundle;

public class ProfileUidCache extends SoftEntityCache<String, UserProfileBundle> {
}
