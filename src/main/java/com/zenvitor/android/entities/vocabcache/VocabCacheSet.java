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
	
	public VocabCache getDefaultCache() {
		if (cache == null)
			cache = createCache();
		return cache;
	}
	
	/**
	 * The user's own translations, sent with the profile.
	 */
	public VocabCache getUserVocabs() {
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
	 * Called once the user translations were put into a profile update: they are dropped here and
	 * read from the profile from then on, so only later ones count as changes.
	 */
	public void save() {
		if (fallbackCache != null && fallbackCache.hasTranslations())
			fallbackCache = createFallbackCache();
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
