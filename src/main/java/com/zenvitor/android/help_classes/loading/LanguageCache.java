/*
 * Caches a list of CountryEntry items for quick lookup by short name, while image URLs are built
 * from each entry's icon value.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.servers.central.files.RemoteFileManager;
import com.zenvitor.android.servers.web.geo.CountryEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Кеш списка языков с быстрым поиском по коду
 */
public class LanguageCache extends ItemCache<CountryEntry> {

	/**
	 * Empty placeholder with no image or file loader; ListManager starts with it so isEmpty is
	 * true and key lookups return null until a load replaces it.
	 */
	protected LanguageCache(ProfileContext profileSource) {
		super(new ArrayList<CountryEntry>(), null, null, profileSource);
	}

	public LanguageCache(List<CountryEntry> countries, BitmapLoader imageLoader, RemoteFileManager fileLoader, ProfileContext profileSource) {
		super(countries, imageLoader, fileLoader, profileSource);
	}

	@Override
	protected Map<String, CountryEntry> createMap() {
		// The initial capacity comes from EntityTypes.scaleToLevel applied to the item count;
		// later entries with the same short name replace earlier ones.
		Map<String, CountryEntry> cache = new HashMap<String, CountryEntry>(EntityTypes.scaleToLevel(size()));
		for (CountryEntry language : this)
			cache.put(language.getShortName(), language);
		return cache;
	}

	@Override
	protected String keyOf(CountryEntry item) {
		// Image paths use the icon value, not the short name used as the map key.
		return item.getIcon();
	}
}
