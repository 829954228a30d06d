package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.servers.web.geo.CountryEntry;

/**
 * Finds countries in the profile's cached country list.
 */
public class CountryLookup {
	private final ProfileContext profile;

	CountryLookup(ProfileContext profile) {
		this.profile = profile;
	}

	/**
	 * The two-letter code of a country given by its code or its name, compared without case.
	 * Null when the text is empty or the list does not know it.
	 */
	public String lookupCountryIso2(String country) {
		if (TextUtils.isEmpty(country))
			return null;
		ListManager lists = profile.getCacheHelper();
		CountryEntry entry = lists.getLanguageItem(country);
		if (entry != null)
			return entry.getCode();
		for (CountryEntry item : lists.getLanguageList())
			if (country.equalsIgnoreCase(item.getCode()) || country.equalsIgnoreCase(item.getName()))
				return item.getCode();
		return null;
	}
}
