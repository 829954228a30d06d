/*
 * Picks a usable language code. It returns the requested code if the phrase book offers it.
 * Otherwise it returns the profile's dispatcher language when that is available and its cache
 * entry is marked supported and enabled, and English in every other case.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.entities.phrasebook.IPhraseBook;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.util.Iterator;
import java.util.List;

public class LanguageResolver {

	/**
	 * If language is not supported, 
	 * active dispatcher language if supported otherwise 
	 * English
	 */
	public static String resolveLanguage(ProfileContext profile, String language, IPhraseBook phraseBook) {
		String pdLang = profile.getDispatcher().getLanguageCode();
		
		// Example: requested "xx" is not offered and dispatcher "de" is listed with a supported,
		// enabled cache entry, so "de" is returned; a null or disabled entry gives "en".
		if (!isLanguageAvailable(profile, language, phraseBook)) {
			if (isLanguageAvailable(profile, pdLang, phraseBook)) {
				LanguageEntry pdLangEntry = profile.getCacheHelper().getPrimaryItem(pdLang);
				if (pdLangEntry != null && pdLangEntry.getData().isSupported() && pdLangEntry.getData().isEnabled()) {
					language = pdLang;
				} else {
					language = "en";
				}
			} 
			else {
				language = "en";
			}
		}
		return language;
	}
	
	public static boolean isLanguageAvailable(ProfileContext profile, String language, IPhraseBook phraseBook) {
		// The main locale matches at once. Otherwise each listed language is compared by its
		// cached entry's short name, or by its raw name when the cache has no entry for it.
		if (phraseBook.getMainLocale().compareTo(language) != 0) {
			List<String> langList = phraseBook.getLanguages();
			Iterator<String> langIt = langList.iterator();
			while (langIt.hasNext()) {
				String langName = langIt.next();
				LanguageEntry langEntity = profile.getCacheHelper().getPrimaryItem(langName);
				if (langEntity == null) {
					if (langName.compareTo(language) == 0)
						return true;
				} else {
					if (langEntity.getShortName().compareTo(language) == 0)
						return true;
				}
			}
			return false;
		}
		return true;
	}
}
