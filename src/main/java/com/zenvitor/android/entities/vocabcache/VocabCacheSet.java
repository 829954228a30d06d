package com.zenvitor.android.entities.vocabcache;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.controller.ProfileHolder;

/**
 * Builds each cache lazily on first use: the main one over a HashTranslationStore, the fallback
 * one over a ConcurrentTranslationStore.
 */
public class VocabCacheSet extends ProfileHolder {
	
	private VocabCache cache;
	private VocabCache fallbackCache;
	
	public VocabCacheSet(ProfileContext profile) {
		super(profile);
	}
	
	public VocabCache getCache() {
		if (cache == null)
			cache = createCache();
		return cache;
	}
	
	public VocabCache getFallbackCache() {
		if (fallbackCache == null)
			fallbackCache = createFallbackCache();
		return fallbackCache;
	}

	private VocabCache createCache() {
		return new VocabCache(getProfile2(), new HashTranslationStore());
	}
	
	private VocabCache createFallbackCache() {
		return new VocabCache(getProfile2(), new ConcurrentTranslationStore());
	}
	
	/**
	 * Dropped caches are rebuilt empty on next access; callers still holding the old ones keep
	 * them.
	 */
	public void reset() {
		cache = null;
		fallbackCache = null;
	}	
}
