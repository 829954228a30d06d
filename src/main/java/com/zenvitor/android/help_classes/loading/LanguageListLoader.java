/*
 * Loads the language list for one locale on a pool thread. It uses a cache entry less than a day
 * old, or otherwise an alternate locale revision request sent with retries. The result reaches the
 * callback's onPrimaryLoaded through a ValueTask posted to the profile's preferences. onParsed
 * orders a list by ascending integer sort key.
 */
package com.zenvitor.android.help_classes.loading;

import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.LocaleRevisionAltRequest;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

class LanguageListLoader extends JsonListLoader {
	private final String locale;

	@Override
	protected JsonEntry parseEntry(JSONObject jsonElement) {
		return createLanguage(jsonElement);
	}
	
	LanguageListLoader(String locale, ProfileContext context)
	{
		super(PrivacyOption.LANGUAGE, context);
		this.locale = locale;
	}
	
	protected LanguageEntry createLanguage(JSONObject jsonElement) {
		return new LanguageEntry(jsonElement);
	}

	public void load(final ListCallback callback, final RefreshMode mode) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<LanguageEntry> sorted = new ArrayList<LanguageEntry>();
				try {
					// An empty remote result leads to one more request, and then to parsing even
					// an expired cache entry. A caught exception leaves the list as last assigned,
					// so the callback can be handed an empty list.
					StoredEntry c = getCache();
					// cached copy is used while it is younger than one day
					if (isCacheValid(c, 86400000L) && mode != RefreshMode.FORCE_REMOTE) {
						sorted = parseList(c.getContent());
					} else {
						// The force flag is mode != FORCE_REMOTE here and mode != FORCE_LOCAL in
						// the retry. For DEFAULT both are true, for FORCE_REMOTE false then true,
						// and for FORCE_LOCAL true then false.
						sorted = fetchRemote(mode != RefreshMode.FORCE_REMOTE);
						if (sorted == null || sorted.isEmpty())
							sorted = fetchRemote(mode != RefreshMode.FORCE_LOCAL);
						if (sorted.isEmpty() && c != null)
							sorted = parseList(c.getContent());
					}
				} catch(Exception e) {
					AppLogger.logException(e);
				}

				final List<LanguageEntry> userPrimarySorted = sorted;
				getProfile2().getPreferences().post(new ValueTask<List<LanguageEntry>>(getProfile2(), userPrimarySorted) {
					@Override
					public void onValue(List<LanguageEntry> result) {
						callback.onPrimaryLoaded(result);
					}
				});
			}
		};

		ThreadPools.executor.execute(r);
	}


	private List<LanguageEntry> fetchRemote(boolean force) {
		LocaleRevisionAltRequest request = new LocaleRevisionAltRequest(getProfile2().getLanguageTools(), locale, force);
		return new RequestRetrier(3).executeWithRetry(request);
    }
	
	@Override
	protected void onParsed(List list) {
		Collections.sort(list, new Comparator<LanguageEntry>() {
			public int compare(LanguageEntry left, LanguageEntry right) {
				return left.getSortKey() - right.getSortKey();
			}
		});
	}

	@Override
	protected String getCacheKey() {
		// The cache entry is separate for each locale, because the key combines source and locale.
		return cacheKeyFor(getSource(), locale);
	}
}
