/*
 * Picks a language code for a profile. It tries the profile's language filter first, then its
 * stored filter, then the app default, and takes each one only if AppLanguageHelper has a
 * translation for it. resolveProfileLanguage is the entry point that also saves the choice: when
 * the current language filter is missing or unsupported, it builds a new filter and sends the
 * updated profile details through SessionManager.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.MomentFilter;

public class LanguageResolver {

	public static String resolveProfileLanguage(final ProfileContext profile) {
		// Stays "en" when the profile has no details, and then nothing is sent.
		String language = "en";
		final ProfileView profileView = profile.getDetails();
		if (profileView != null) {

			MomentFilter momentFilter = profileView.getLanguageFilter();
			if (momentFilter != null && AppLanguageHelper.hasTranslation(momentFilter.getLocale(), profile))
				language = momentFilter.getLocale();
			else {
				// The language filter was just rejected here, so resolveLanguage in effect falls
				// through to the stored filter and then the default.
				language = resolveLanguage(profileView, profile);
				momentFilter = new MomentFilter();
				momentFilter.setLocale(language);
				momentFilter.setType(4);

				// If wrapItem returns null nothing is saved, but the chosen language is still
				// returned.
				ProfileUpdate details = SessionManager.wrapItem(profile.getDetails());
				if (details != null) {
					details.setFilter(momentFilter);
					SessionManager.sendItem(details);
				}

			}
		}
		return language;
	}

	public static String resolveLanguage(ProfileView profileView, ProfileContext profile) {
		String language;
		MomentFilter momentFilter = profileView.getLanguageFilter();
		if (momentFilter != null && AppLanguageHelper.hasTranslation(momentFilter.getLocale(), profile))
			language = momentFilter.getLocale();
		else {
			language = readStoredLanguage(profileView);
			if (!AppLanguageHelper.hasTranslation(language, profile))
				language = AppLanguageHelper.getDefaultLanguage();
		}
		return language;
	}

	public static String getProfileLanguage(ProfileContext profile) {
		String language;
		// Unlike resolveLanguage, this reads the stored filter without checking that a translation
		// exists.
		language = readStoredLanguage(profile.getDetails());
		return language;
	}

	public static String readStoredLanguage(final ProfileView profileView) {
		if (profileView != null) {
			MomentFilter momentFilter = profileView.getStoredFilter();
			if (momentFilter != null)
				return momentFilter.getLocale();
		}

		// Also the result when the view or its stored filter is null; a stored filter with a null
		// locale yields null instead.
		return "en";

	}
}
