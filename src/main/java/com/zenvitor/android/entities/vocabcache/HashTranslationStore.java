/*
 * Keeps translations in a plain HashMap, with no fallback and no locking. getTranslations always
 * returns a new empty map, so for this store VocabCache.hasTranslations is false and applyTo adds
 * nothing.
 */
package com.zenvitor.android.entities.vocabcache;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HashTranslationStore implements TranslationStore {
	
	private final Map<String,String> translations = new HashMap<String, String>();
	
	@Override
	public void store(String pronunciation, String meaning) {
		translations.put(pronunciation, meaning);
	}
	
	@Override
	public String lookup(String pronunciation, ProfileContext context) {
		return translations.get(pronunciation);
	}

	@Override
	public ConcurrentHashMap getTranslations() {
		return new ConcurrentHashMap();
	}
}
