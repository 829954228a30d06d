/*
 * Loads one page of travel stories in the background, and can read or write the result in the
 * profile's local store. Callers build a FeedTaskArgs, pass it as the first argument to execute,
 * and subclasses handle the StoryPage result, which is null on failure. When storing is on and
 * fromCache is false, a stored entry under the NEWS record is parsed and returned without a
 * network call. Otherwise the request runs, and a successful response's raw data is saved under
 * that record before its story page is returned.
 */
package com.zenvitor.android.help_classes;

import android.os.AsyncTask;

import com.zenvitor.android.chat.db.TWebDataAccess;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.request.TravelStoriesRequest;
import com.zenvitor.android.rest.response.StoriesResponse;
import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;

import org.json.JSONException;

public abstract class FeedRequestTask extends AsyncTask<FeedRequestTask.FeedTaskArgs, Long, StoriesResponse.StoryPage>{
	private ProfileContext profile;

	public static class FeedTaskArgs {
		private final int count;
		private final int skip;
		private final String language;
		private boolean store;
		private boolean fromCache;
		private long timestamp;
		
		public FeedTaskArgs(int count, int skip, String language) {
			super();
			this.count = count;
			this.skip = skip;
			this.language = language;
		}
		
		/**
		 * Returns this so calls can chain after the constructor, e.g. new FeedTaskArgs(20, 0,
		 * lang).setStore(true, ts).
		 */
		public FeedTaskArgs setStore(boolean store, long ts){
			this.store = store;
			this.timestamp = ts;
			return this;
		}
		
		public FeedTaskArgs setFromCache(boolean fromCache){
			this.fromCache = fromCache;			
			return this;
		}

		public boolean isFromCache() {
			return fromCache;
		}
		
		public boolean shouldStore(){
			return store;
		}
		
		public int getCount(){
			return this.count;
		}
		
		public int getSkip(){
			return this.skip;
		}
		
		public String getLanguage(){
			return this.language;
		}
	}
	
	public FeedRequestTask(ProfileContext profile) {
		this.profile = profile;
	}
	
	@Override
	protected StoriesResponse.StoryPage doInBackground(FeedTaskArgs... aArgs) {
		return fetchFeed(aArgs);
	}
	
	protected StoriesResponse.StoryPage fetchFeed(FeedTaskArgs... aArgs){
		// Only the first argument is read, so at least one must be passed.
		FeedTaskArgs args = aArgs[0];
		if (args.shouldStore()) {
			TWebDataAccess storeTask = profile.getSettings().getStore();
			if (!args.isFromCache()) {
				StoredEntry storedEntry = storeTask.getByRecord(PrivacyOption.NEWS);
				if (storedEntry != null){
					try {
						return new StoriesResponse.StoryPage(storedEntry.getData());
					} catch (JSONException e) {
						AppLogger.logUntaggedError(e);
					}
				}
			}			
		}
		try {
			TravelStoriesRequest request = new TravelStoriesRequest(profile.getLanguageTools());
			request.setCount(args.getCount());
			request.setLanguage(args.getLanguage());
			request.setSkip(args.getSkip());
			StoriesResponse response = (StoriesResponse) request.execute();
			if (response != null && response.isSuccessful()) {
				if (args.shouldStore()) {
					StoredEntry storedEntry = new StoredEntry(-1, 0, PrivacyOption.NEWS.getKey(), response.getData(), System.nanoTime());
					TWebDataAccess storeTask = profile.getSettings().getStore();
					try {						
						// A failed save is only logged; the fresh page is still returned.
						storeTask.save(storedEntry);
					} catch (DBaseException e) {
						AppLogger.logUntaggedError(e);
					}
				}
				return response.getStoryPage();
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return null;
	}
}
