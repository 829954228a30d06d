/*
 * Stores a meaning by pronunciation and looks it up again, with the profile context available to
 * each lookup.
 */
package com.zenvitor.android.entities.vocabcache;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.concurrent.ConcurrentHashMap;

public interface TranslationStore {
	void store(String pronunciation, String meaning);
	String lookup(String pronunciation, ProfileContext context);
	ConcurrentHashMap getTranslations();
}
