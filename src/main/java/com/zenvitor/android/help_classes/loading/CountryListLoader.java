/*
 * Loads the country list for one locale on a pool thread. The list comes from a cache entry less
 * than a day old, or from a server config request sent with retries. The result goes to the
 * callback's onSecondaryLoaded through a ValueTask posted to the profile's preferences. onParsed
 * orders a list by ascending integer sort key.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.GetServerConfigRequest;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class CountryListLoader extends JsonListLoader {
	private final String locale;
	
	@Override
	protected JsonEntry parseEntry(JSONObject jsonElement) {
		return createCountry(jsonElement);
	}
	
	CountryListLoader(String locale, ProfileContext context)
	{
		super(PrivacyOption.COUNTRY, context);
		this.locale = locale;
	}
	
	protected CountryEntry createCountry(JSONObject jsonElement) {
		return new CountryEntry(jsonElement);
	}

	public void load(final ListCallback callback, final RefreshMode mode) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<CountryEntry> sorted = new ArrayList<CountryEntry>();
				try {
					// An empty server reply triggers a second request, and if that is also empty,
					// an expired cache entry is parsed. An exception leaves the list as last
					// assigned, so the callback can still receive an empty list.
					StoredEntry c = getCache();
					// cached copy is used while it is younger than one day
					if (isCacheValid(c, 86400000L) && mode != RefreshMode.FORCE_REMOTE) {
						sorted = parseList(c.getContent());
					} else {
						// The force flag is mode != FORCE_REMOTE here and mode != FORCE_LOCAL in
						// the retry. DEFAULT sends true twice, FORCE_REMOTE sends false then true,
						// and FORCE_LOCAL sends true then false.
						sorted = fetchRemote(mode != RefreshMode.FORCE_REMOTE);
						if (sorted == null || sorted.isEmpty())
							sorted = fetchRemote(mode != RefreshMode.FORCE_LOCAL);
						if (sorted.isEmpty() && c != null)
							sorted = parseList(c.getContent());
					}
				} catch(Exception e) {
					AppLogger.logException(e);
				}

				final List<CountryEntry> userPrimarySorted = sorted;
				getProfile2().getPreferences().post(new ValueTask<List<CountryEntry>>(getProfile2(), userPrimarySorted) {
					@Override
					public void onValue(List<CountryEntry> result) {
						callback.onSecondaryLoaded(result);
					}
				});
			}
		};

		ThreadPools.executor.execute(r);
	}

	private List<CountryEntry> fetchRemote(boolean force) {
		return new RequestRetrier(3)
				.executeWithRetry(new GetServerConfigRequest(getProfile2().getLanguageTools(), locale, force));
    }
	
	@Override
	protected void onParsed(List list) {
		Collections.sort(list, new Comparator<CountryEntry>() {
			public int compare(CountryEntry left, CountryEntry right) {
				return left.getSortKey() - right.getSortKey();
			}
		});
	}

	@Override
	protected String getCacheKey() {
		// Keying by source and locale gives each locale its own cache entry.
		return cacheKeyFor(getSource(), locale);
	}
}
