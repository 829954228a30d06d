/*
 * Keeps translations in a ConcurrentHashMap that is created on the first store call. lookup
 * returns null while nothing has been stored. After that, an empty or missing entry falls back to
 * the public social map of the context's profile details, and any failure there is logged and
 * gives null.
 */
package com.zenvitor.android.entities.vocabcache;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;

import java.util.concurrent.ConcurrentHashMap;

class ConcurrentTranslationStore implements TranslationStore {

	private volatile ConcurrentHashMap<String, String> translations = null;
	
	@Override
	public void store(String pronunciation, String meaning) {
		// The volatile field and the second null check inside the lock make sure that concurrent
		// first stores create only one map.
		if (translations == null) {
			synchronized (this) {
				if (translations == null)
					translations = new ConcurrentHashMap<String, String>();
			}
		}
		translations.put(pronunciation, meaning);
	}
	
	@Override
	public String lookup(String pronunciation, ProfileContext context) {
		String translation;
		if (translations == null) {
			translation = null;
		} else {
			translation = translations.get(pronunciation);
			if (StringHelper.isEmpty((CharSequence) translation)) {
				// Falls back to the map kept in the profile details
				try {
					ProfileDetails profileView = context.getDetails();
					if (profileView != null)
						return profileView.getPublicSocialMap().get(pronunciation);
				} catch (Exception e) {
					LogWriter.logException(e);
				}
				translation = null;
			}
		}
		return translation;
	}

	@Override
	public ConcurrentHashMap getTranslations() {
		return translations;
	}
}
