/*
 * Loads the interest list for one locale on a pool thread. It reads a cache entry less than a day
 * old, or else sends a locale revision request through a retrier. The result goes to the
 * callback's onTertiaryLoaded via a ValueTask posted to the profile's preferences. onParsed orders
 * a list by the natural order of each entry's sort key.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.LocaleRevisionRequest;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.OptionEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class InterestListLoader extends JsonListLoader {
	private final String locale;

	@Override
	protected JsonEntry parseEntry(JSONObject jsonElement) {
		return createInterest(jsonElement);
	}
	
	InterestListLoader(String locale, ProfileContext context)
	{
		super(PrivacyOption.INTEREST, context);
		this.locale = locale;
	}
	
	protected OptionEntry createInterest(JSONObject jsonElement) {
		return new OptionEntry(jsonElement);
	}

	public void load(final ListCallback callback, final RefreshMode mode) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<OptionEntry> sorted = new ArrayList<OptionEntry>();
				try {
					// If the server returns nothing, a second request is tried, and if that is
					// also empty, an expired cache entry is parsed. An exception keeps the list as
					// last assigned, so an empty list can still be delivered.
					StoredEntry c = getCache();
					// cached copy is used while it is younger than one day
					if (isCacheValid(c, 86400000L) && mode != RefreshMode.FORCE_REMOTE) {
						sorted = parseList(c.getContent());
					} else {
						// The force flag is mode != FORCE_REMOTE here and mode != FORCE_LOCAL in
						// the retry. DEFAULT gives true, true; FORCE_REMOTE gives false, true;
						// FORCE_LOCAL gives true, false.
						sorted = fetchRemote(mode != RefreshMode.FORCE_REMOTE);
						if (sorted == null || sorted.isEmpty())
							sorted = fetchRemote(mode != RefreshMode.FORCE_LOCAL);
						if (sorted.isEmpty() && c != null)
							sorted = parseList(c.getContent());
					}
				} catch(Exception e) {
					AppLogger.logException(e);
				}

				final List<OptionEntry> userPrimarySorted = sorted;
				getProfile2().getPreferences().post(new ValueTask<List<OptionEntry>>(getProfile2(), userPrimarySorted) {
					@Override
					public void onValue(List<OptionEntry> result) {
						callback.onTertiaryLoaded(result);
					}
				});
			}
		};

		ThreadPools.executor.execute(r);
	}


	private List<OptionEntry> fetchRemote(boolean force) {
		LocaleRevisionRequest request = new LocaleRevisionRequest(getProfile2().getLanguageTools(), locale, force);
		return new RequestRetrier(3).executeWithRetry(request);
    }

	@Override
	protected void onParsed(List list) {
		Collections.sort(list, new Comparator<OptionEntry>() {
			public int compare(OptionEntry left, OptionEntry right) {
				return left.getSortKey().compareTo(right.getSortKey());
			}
		});
	}

	@Override
	protected String getCacheKey() {
		// Each locale gets its own cache entry, keyed together with the source.
		return cacheKeyFor(getSource(), locale);
	}
}
