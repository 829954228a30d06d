/*
 * Caches per-feed moments filter entries and one SearchCriteria object in memory, backed by JSON
 * strings kept in the app's user settings. Only the POPULAR and ALL feeds are handled. Reads parse
 * the stored JSON at most once per feed, and writes update both the cache and the stored text.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.module.moments.FeedType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MomentsConfigCache {
	private Map<String, MomentsFilterEntry> cache = new HashMap<String, MomentsFilterEntry>();
	private SearchCriteria settings;
	

	public boolean isSupported(String feedName) {
		return
			feedName.equals(FeedType.POPULAR.toString()) ||
			feedName.equals(FeedType.ALL.toString());
	}
	
	public MomentsFilterEntry getConfig(String feedName) {
		if (!isSupported(feedName))
			return null;
		MomentsFilterEntry config = cache.get(feedName);
		if (config == null) {
			try {
				String json= AppConfig.instance.getUserSettings().getMomentFilters();
				// An empty stored string returns a fresh empty entry without caching it, so the
				// settings are read again on the next call.
				if (StringHelper.isEmpty(json))
					return MomentsFilterEntry.createEmpty();
				JSONObject jConfig = new JSONObject(json);
				JSONObject jEntry = jConfig.optJSONObject(feedName);
				config = jEntry != null ? MomentsFilterEntry.fromJson(jEntry) : MomentsFilterEntry.createEmpty();
				cache.put(feedName, config);
			} catch (Exception e) {
				// A parse failure caches an empty entry, so broken stored text is not parsed again
				// for this feed.
				config = MomentsFilterEntry.createEmpty();
				cache.put(feedName, config);
				AppLogger.logUntaggedError(e);
			}
		}
		return config;
	}
	
	public void putConfig(String feedName, MomentsFilterEntry vm) {
		if (!isSupported(feedName))
			return;
		cache.put(feedName, vm);

		JSONObject jConfig = null;
		try {
			// Only this feed's key is rewritten and other feeds' entries are kept, unless the
			// stored text cannot be parsed; then a new object holding just this feed is saved.
			jConfig = new JSONObject(AppConfig.instance.getUserSettings().getMomentFilters());
		} catch (Exception e) {}
		if (jConfig == null)
			jConfig = new JSONObject();
		try {
			jConfig.put(feedName, vm.toJObject());
			AppConfig.instance.getUserSettings().setMomentFilters(jConfig.toString());
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}


	public SearchCriteria getSettings() {
		if (settings == null) {
			try {
				String json = AppConfig.instance.getUserSettings().getFindPalSettings();
				// An empty stored string gives a default SearchCriteria that is held in memory but
				// not written back, while a parse failure also saves the default through
				// setSettings.
				if (StringHelper.isEmpty(json))
					settings = new SearchCriteria();
				else				
					settings = SearchCriteria.fromJson(json);
			} catch (Exception e) {
				settings = new SearchCriteria();
				setSettings(settings);
				AppLogger.logUntaggedError(e);
			}
		}
		return settings;
	}
	
	public void setSettings(SearchCriteria settings) {
		this.settings = settings;
		try {
			AppConfig.instance.getUserSettings().setFindPalSettings(settings.toJson().toString());
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

}
