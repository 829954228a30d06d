/*
 * Loads tutorial sections in the background for a key and tutorial type, and can read or write the
 * result in the profile's local store. Each type maps to its own stored record. When storing is on
 * and fromCache is false, a stored entry whose key ends in the requested key is parsed and
 * returned. Otherwise the request is sent with the key as its language, and a successful response
 * is saved under the record key joined with the requested key before its sections are returned.
 * Failures give null.
 */
package com.zenvitor.android.help_classes;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenvitor.android.chat.db.TWebDataAccess;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.request.TutorialsRequest;
import com.zenvitor.android.rest.response.SectionsResponse;
import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;

import org.json.JSONException;

public abstract class TutorialRequestTask extends AsyncTask<TutorialRequestTask.TutorialTaskArgs, Long, SectionsResponse.SectionItems>{
	private ProfileContext profile;

	public static class TutorialTaskArgs {
		private final String key;
		private TutorialsRequest.TutorialType type;
		private boolean store;
		private boolean fromCache;
		
		public TutorialTaskArgs(String key, TutorialsRequest.TutorialType type){
			this.key = key;
			this.type = type;
		}
		
		public TutorialTaskArgs setStore(boolean store){
			this.store = store;
			return this;
		}
		
		public TutorialTaskArgs setFromCache(boolean fromCache){
			this.fromCache = fromCache;			
			return this;
		}

		public boolean isFromCache() {
			return fromCache;
		}
		
		public boolean shouldStore(){
			return store;
		}
		
		public String getKey(){
			return this.key;
		}
		
		public TutorialsRequest.TutorialType getType(){
			return this.type;
		}
	}
	
	protected TutorialRequestTask(ProfileContext profile) {
		this.profile = profile;
	}
	
	@Override
	protected SectionsResponse.SectionItems doInBackground(TutorialTaskArgs... aArgs) {
		return fetchTutorial(aArgs);
	}
	
	protected SectionsResponse.SectionItems fetchTutorial(TutorialTaskArgs... aArgs){
		TutorialTaskArgs args = aArgs[0];
		if (args.shouldStore()) {
			TWebDataAccess storeTask = profile.getSettings().getStore();
			if (!args.isFromCache()) {
				StoredEntry storedEntry = storeTask.getByRecord(toLocalType(args.getType()));
				// matchesKey compares the last slash-separated part of the stored key, so an entry
				// saved for a different key is skipped and fetched again.
				if (storedEntry != null && this.matchesKey(storedEntry.getKey(), args.getKey())){					
					try {
						return new SectionsResponse.SectionItems(storedEntry.getData());
					} catch (JSONException e) {
						AppLogger.logUntaggedError(e);
						// Unlike a cache miss, an unparsable stored entry ends the task with null
						// without trying the network.
						return null;
					}
				}
			}	
		}
		try {
			TutorialsRequest request = new TutorialsRequest(profile.getLanguageTools());
			// The key is sent as the request's language, and the same key is later used to build
			// and match the cache key.
			request.setLanguage(args.getKey());
			request.setType(args.getType());
			
			SectionsResponse response = (SectionsResponse) request.execute();
			if (response != null && response.isSuccessful()) {
				if (args.shouldStore()) {
					// With an empty key, the entry is saved under the plain record key; see
					// buildTutorialKey.
					StoredEntry storedEntry = new StoredEntry(-1, 0, buildTutorialKey(toLocalType(args.getType()).getKey(), args.getKey()), response.getData(), System.nanoTime());
					TWebDataAccess storeTask = profile.getSettings().getStore();
					try {						
						storeTask.save(storedEntry);
					} catch (DBaseException e) {
						AppLogger.logUntaggedError(e);
					}
				}
				return response.getSections();
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		return null;
	}

	/**
	 * Joins a record key and a language with a slash and leaves out the slash when the language is
	 * empty, e.g. ("tut", "de") gives "tut/de".
	 */
	public String buildTutorialKey(String key, String lang){
		return TextUtils.isEmpty(lang) ? key : key + "/" + lang;
	}
	
	/**
	 * True when the last slash-separated segment of key equals lang: "tut/de" matches "de" but not
	 * "en". An empty or null key never matches, and a key without a slash is compared whole.
	 */
	public boolean matchesKey(String key, String lang){
		try
		{
			if (!TextUtils.isEmpty(key)){
				String[] keys = key.split("/");
				if (keys.length > 0 && keys[keys.length-1].equals(lang))
					return true;
			}
		}
		catch(Exception e)
		{
			AppLogger.logUntaggedError(e);
		}
		return false;
	}
	
	/**
	 * Maps each request type to its stored record. A type with no case here gives null, and a null
	 * type throws at the switch.
	 */
	private PrivacyOption toLocalType(TutorialsRequest.TutorialType type){
		PrivacyOption option = null;
		switch(type){
			case TUTORIAL:
				option = PrivacyOption.TUTORIALS;
				break;
			case TUTORIAL_LANGUAGE:
				option = PrivacyOption.TUTORIALS_LANG;
				break;
		}
		return option;
	}
}
