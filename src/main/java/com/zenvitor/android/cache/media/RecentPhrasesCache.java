/*
 * Fetches phrasebook data (headers, category entries, categories, per-language books, text search
 * hits and phrase updates) from a remote service on AsyncTasks, and reads recently used phrase
 * keys from a local table. Each task builds a relative path with Uri.Builder, and buildUrl
 * prefixes it with a base URL from the profile options for either the cached or the live endpoint.
 * Most requests try the cached endpoint first and retry live when the reply is missing,
 * unsuccessful or carries an error body. The cache duration is computed lazily from profile
 * details, and that same call sets cacheEnabled, so getCacheDuration must run before cacheEnabled
 * is read. Results reach the listener on the main thread from onPostExecute.
 */
package com.zenvitor.android.cache.media;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.zenvitor.android.common.authorize.EnvironmentException;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.chat.db.BaseProvider;
import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.db.tables.PhrasebookTable;
import com.zenvitor.android.entities.phrase.PhraseEntry;
import com.zenvitor.android.entities.phrasebook.PhraseKey;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.PhrasesPostRequest;
import com.zenvitor.android.rest.request.RawJsonRequest;
import com.zenvitor.android.rest.request.RevisionItemRequest;
import com.zenvitor.android.rest.request.RevisionListRequest;
import com.zenvitor.android.rest.response.CategoryItemResponse;
import com.zenvitor.android.rest.response.PhrasebookHeaderResponse;
import com.zenvitor.android.rest.response.PhrasebookResponse;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.mode.PhraseBookListener;
import com.zenvitor.android.servers.mode.PhraseBookResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends BaseProvider, which supplies the query, hasRecords and executeSql helpers used for the
 * local table.
 */
public class RecentPhrasesCache extends BaseProvider {
	private final ProfileContext profile;
	/**
	 * Static, so every instance shares one table description; listRecentPhrases, clearTable and
	 * RecentPhraseBuilder all rely on its column list and column indexes.
	 */
	private static final PhrasebookTable recentPhrasesTable = PhrasebookTable.create("TRecentPhrases", "rph");
	/**
	 * Stays false until the first getCacheDuration call, because that method is the only place
	 * that assigns it; it is true only when the duration is positive.
	 */
	private volatile boolean cacheEnabled;
	/**
	 * Null means not yet computed; -1 marks the cache as off.
	 */
	private volatile Integer cacheDuration = null;
	
	protected BaseTable getTableInfo() {
		return recentPhrasesTable;
	}

	@Override
	protected Table getTable() {
		return getTableInfo();
	}

	public RecentPhrasesCache(ProfileContext profile) {
		super(profile.getAudioClient());
		this.profile = profile;
	}
	
	protected ProfileContext getProfile() {
		return profile;
	}

	/**
	 * Synchronized so that concurrent background tasks compute the value once. After that it stays
	 * fixed for this instance even if profile details change, and missing details lock in -1.
	 * Example: details with phrases cache on give 86400000 ms (24 hours) and set cacheEnabled to
	 * true.
	 */
	private synchronized int getCacheDuration() {
		if (cacheDuration == null) {
			final ProfileDetails pd = getProfile().getDetails();
			if (pd != null)
				cacheDuration = pd.isPhrasesCacheEnabled() ? 86400000 : -1;
			else
				cacheDuration = -1;
			cacheEnabled =  cacheDuration > 0;
		}
		return cacheDuration;
	}
	
	
	/**
	 * Returns an unstarted task; the caller executes it with one PhrasebookArgs. Calling it with
	 * no args makes params[0] throw inside the try, so the listener receives null.
	 */
	public AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> fetchHeaders(final PhraseBookListener listener) {
		return new AsyncTask<PhrasebookArgs, Integer, PhraseBookResult>() {
			@Override
			protected PhraseBookResult doInBackground(PhrasebookArgs... params) {
				return loadInBackground(params);
			}
			
			@Override
			protected void onPostExecute(PhraseBookResult result) {
				deliverResult(result);			
			}

			protected PhraseBookResult loadInBackground(PhrasebookArgs... params) {
				PhraseBookResult pbResult = null;
				try{
					final PhrasebookArgs cache = params[0];
					final int cacheDuration = getCacheDuration();
					final String serverPath = cache.getPhrasebooksJoined();
					final String categoryFilter = cache.getCategoriesJoined();
					final String langFilter = cache.getLanguagesJoined();
					// Produces a path such as
					// phrasebooks/{books}/categories/{categories}/lngs/{languages}; appendPath
					// percent-encodes each joined string as one segment.
					Uri.Builder queryUrl = new Uri.Builder()
							.path("phrasebooks")
							.appendPath(serverPath)
							.appendPath("categories").appendPath(categoryFilter)
							.appendPath("lngs").appendPath(langFilter);
					// Passing true for multiPath selects the headers base URL rather than the
					// phrasebook URL.
					PhrasebookHeaderResponse response = new RevisionItemRequest(buildUrl(queryUrl, cacheEnabled, true), cacheDuration).execute();
					// When the cache is off, the first attempt already used the live URL, so this
					// retry calls the same endpoint again.
					if (response == null || !response.isSuccessful() || !StringHelper.isEmpty((CharSequence) response.getErrorBody())) {
						// Offline cache expired or not available, use live version 
						response = new RevisionItemRequest(buildUrl(queryUrl, false, true), cacheDuration).execute();
					}
					pbResult = new PhraseBookResult();
					// If the live retry also returns null, this line throws and the catch turns
					// the result into null.
					pbResult.headers = response.getHeaders();
				}
				catch(Exception e){
					AppLogger.logUntaggedError(e);
					pbResult = null;
				}
				return pbResult;
			}
			
			// The result, null on failure, is handed to onError on every path.
			protected void deliverResult(PhraseBookResult result){
				super.onPostExecute(result);
				if (listener != null)
					listener.onError(result);
			}
		};
	}	
	
	public AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> fetchUsers(final PhraseBookListener listener) {
		return new AsyncTask<PhrasebookArgs, Integer, PhraseBookResult>() {
			@Override
			protected PhraseBookResult doInBackground(PhrasebookArgs... params) {
				return loadInBackground(params);
			}
			
			@Override
			protected void onPostExecute(PhraseBookResult result) {
				deliverResult(result);			
			}

			// Path is {phrasebookId}/lng/{targetLanguage}. A null response still yields a non-null
			// result with users and status unset, which differs from the null sent after an
			// exception.
			protected PhraseBookResult loadInBackground(PhrasebookArgs... params) {
				PhraseBookResult pbResult = null;
				try{
					final int cacheDuration = getCacheDuration();
					Uri.Builder queryUrl = new Uri.Builder()
					.path(String.valueOf(params[0].getPhrasebookId())).appendPath("lng")
					.appendPath(params[0].getTargetLanguage());
					PhrasebookResponse response = requestPhrasebook(queryUrl, cacheDuration);
					pbResult = new PhraseBookResult();
					if (response != null) {
						pbResult.users = response.getCategoryEntries();
						// Status carries the phrasebook id so the listener can tell which book the
						// users belong to.
						pbResult.status = params[0].getPhrasebookId();
					}
				}
				catch(Exception e){
					AppLogger.logUntaggedError(e);
					pbResult = null;
				}
				return pbResult;
			}
			
			protected void deliverResult(PhraseBookResult result){
				super.onPostExecute(result);
				if(listener != null)
					listener.onLoaded(result);		
			}
		};
	}		
	
	public AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> fetchCategories(final PhraseBookListener listener) {
		return createCategoryTask(listener, false);
	}

	public AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> fetchRecentCategories(final PhraseBookListener listener) {
		return createCategoryTask(listener, true);
	}
	
	/**
	 * Shared by fetchCategories and fetchRecentCategories; recentItems picks getCategories over
	 * getCategoryList from the same response.
	 */
	private AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> createCategoryTask(final PhraseBookListener listener,
			final boolean recentItems) {
		return new AsyncTask<PhrasebookArgs, Integer, PhraseBookResult>() {
			@Override
			protected PhraseBookResult doInBackground(PhrasebookArgs... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(PhraseBookResult result) {
				deliverResult(result);
			}

			protected PhraseBookResult loadInBackground(PhrasebookArgs... params) {
				PhraseBookResult pbResult = null;
				try {
					final PhrasebookArgs cache = params[0];
					final int cacheDuration = getCacheDuration();						
					Uri.Builder queryUrl = new Uri.Builder()
							.path(String.valueOf(cache.getPhrasebookId()))
							.appendPath("category").appendPath(String.valueOf(cache.getCategoryId()))
							.appendPath("forlng").appendPath(cache.getTargetLanguage())
							.appendPath("lngs").appendPath(cache.getLanguagesJoined());
					PhrasebookResponse response = requestPhrasebook(queryUrl, cacheDuration);
						
					pbResult = new PhraseBookResult();
					// The status and count fields are reused to carry the phrasebook id and
					// category id back to the listener.
					pbResult.status = cache.getPhrasebookId();
					pbResult.count = cache.getCategoryId();
					// A null response gives an empty list rather than null, so the listener can
					// iterate without checking.
					if (response == null)
						pbResult.categories = new ArrayList<CategoryItemBase>();
					else
						pbResult.categories = recentItems ? response.getCategories() : response.getCategoryList();
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					pbResult = null;
				}
				return pbResult;
			}

			protected void deliverResult(PhraseBookResult result) {

				super.onPostExecute(result);
				if (listener != null)
					listener.onAdded(result);
			}
		};
	}
	
	/**
	 * Takes a language code instead of PhrasebookArgs and reports a (language, books) pair, with
	 * null books when the request fails.
	 */
	public AsyncTask<String, Integer, Pair<String, Collection<PhraseBook>>> fetchLanguageBooks(final PhraseBookListener listener) {
		return new AsyncTask<String, Integer, Pair<String, Collection<PhraseBook>>>() {

			@Override
			protected Pair<String, Collection<PhraseBook>> doInBackground(String... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(Pair<String, Collection<PhraseBook>> result) {
				deliverResult(result);
			}

			protected Pair<String, Collection<PhraseBook>> loadInBackground(String... params) {
				final String language = params[0];
				Pair<String, Collection<PhraseBook>> result = null;
				try {
					final int cacheDuration = getCacheDuration();						
					Uri.Builder queryUrl = new Uri.Builder().path("lng").appendPath(language);
					PhrasebookResponse response = requestPhrasebook(queryUrl, cacheDuration);
					
					// The language is kept in the pair on every outcome so the listener knows
					// which request finished.
					result = response == null ? new Pair<String, Collection<PhraseBook>>(language, null) : new Pair<String, Collection<PhraseBook>>(language, response.getPhraseBooks());
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					result = new Pair<String, Collection<PhraseBook>>(language, null);
				}
				return result;
			}

			protected void deliverResult(Pair<String, Collection<PhraseBook>> result) {

				super.onPostExecute(result);
				// loadInBackground builds a Pair on both the success and the exception path, so
				// result.first holds the requested language.
				if (listener != null)
					listener.onPhrasesLoaded(result.first, result.second);
			}
		};
	}	
		
	/**
	 * Unlike the other fetches, the text search never tries the cached endpoint or reads the cache
	 * duration; it always builds the live URL and uses RawJsonRequest.
	 */
	public AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> fetchTextPhrases(final PhraseBookListener listener) {
		return new AsyncTask<PhrasebookArgs, Integer, PhraseBookResult>() {
			@Override
			protected PhraseBookResult doInBackground(PhrasebookArgs... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(PhraseBookResult result) {
				deliverResult(result);
			}

			protected PhraseBookResult loadInBackground(PhrasebookArgs... params) {
				PhraseBookResult pbResult = null;
				try {
					final PhrasebookArgs cache = params[0];
					final String serverPath = String.valueOf(cache.getPhrasebookId());
					// Despite its name, this holds the target language and fills the forlng
					// segment.
					final String categoryFilter = cache.getTargetLanguage();
					final String langFilter = cache.getLanguagesJoined();					

					Uri.Builder queryUrl = new Uri.Builder().path(serverPath)
						.appendPath("text").appendPath(cache.getSearchText())
						.appendPath("forlng").appendPath(categoryFilter)
						.appendPath("lngs").appendPath(langFilter);
					
					final RawJsonRequest request = new RawJsonRequest(buildUrl(queryUrl, false));
					CategoryItemResponse response = request.execute();
					pbResult = new PhraseBookResult();
					pbResult.status = cache.getPhrasebookId();
					pbResult.query = cache.getSearchText();
					// A null response throws here and the catch returns null to onUpdated.
					pbResult.categories = response.getCategoryItems();
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					pbResult = null;
				}
				return pbResult;
			}

			protected void deliverResult(PhraseBookResult result) {
				super.onPostExecute(result);
				if (listener != null)
					listener.onUpdated(result);
			}
		};
	}	
	
	/**
	 * Unlike the fetch methods, this starts its own task on the shared ThreadPools executor.
	 */
	public void loadPhrases(PhrasebookArgs args, final PhraseBookListener listener){
		createPhrasesTask(listener).executeOnExecutor(ThreadPools.executor, args);
	}

	private AsyncTask<PhrasebookArgs, Integer, PhraseBookResult> createPhrasesTask(final PhraseBookListener listener) {
		return new AsyncTask<PhrasebookArgs, Integer, PhraseBookResult>() {
			@Override
			protected PhraseBookResult doInBackground(PhrasebookArgs... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(PhraseBookResult result) {
				deliverResult(result);
			}

			// Collects favorites (when isUseCache) and recent keys (when isForceRefresh), posts
			// their ids to the server, then attaches the returned phrases back onto those local
			// entries.
			protected PhraseBookResult loadInBackground(PhrasebookArgs... params) {
				PhraseBookResult pbResult = null;
				try {
					final PhrasebookArgs cache = params[0];
					pbResult = new PhraseBookResult();
					pbResult.status = cache.getPhrasebookId();
					pbResult.count = cache.getCategoryId();
					// Raw list, because it mixes PhraseEntry favorites and PhraseKey recents in a
					// single request body.
					List phrasesToLoad = new ArrayList<>();
					Map<Integer, PhraseEntry> cachedPhrases = new HashMap<Integer, PhraseEntry>();
					Map<Integer, PhraseKey> recentPhrases = new HashMap<Integer, PhraseKey>();
					if (cache.isUseCache()) {
						// A failure reading favorites is logged and loading continues with
						// whatever entries were added before the exception.
						try {
							for (PhraseEntry cachedText : getProfile().getSettings().getFavoritesRepository().getByPhrasebook(cache.getPhrasebookId())) {
							    phrasesToLoad.add(cachedText);
							    cachedPhrases.put(cachedText.getPhraseId(), cachedText);
							}
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
						}
					}
					
					// Load recently accessed phrases for given phrasebook
					if (cache.isForceRefresh()) {
						try {
							// Takes at most 20 recent keys. A recent phrase already in the
							// favorites is left out of the request but still recorded in
							// recentPhrases, so it is merged later.
							for (PhraseKey item : getProfile().getSettings().getStories().getRecent(cache.getPhrasebookId(), 20)) {
								if (!cachedPhrases.containsKey(item.getPhraseId()))
									phrasesToLoad.add(item);
								recentPhrases.put(item.getPhraseId(), item);
							}
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
						}
					}

					// Send list of phrases to be checked for updates to server
					PhrasebookResponse response = null;
					// With nothing to load no request is sent, the response stays null and both
					// result lists come back empty.
					if (phrasesToLoad.size() > 0) {
						Uri.Builder queryUrl = new Uri.Builder()
							.path("phrases");
						// Called only to initialise cacheEnabled, which the next statement reads.
						getCacheDuration();
					    PhrasesPostRequest request = new PhrasesPostRequest<>(buildUrl(queryUrl, cacheEnabled),
								phrasesToLoad, cache.getTargetLanguage(), cache.getLanguagesJoined(), getCacheDuration());
						response = (PhrasebookResponse) request.execute();
						if (response == null || !response.isSuccessful() || !StringHelper.isEmpty((CharSequence) response.getErrorBody())) {
							// Offline cache expired or not available, use live version 
						    request = new PhrasesPostRequest<>(buildUrl(queryUrl, false),
									phrasesToLoad, cache.getTargetLanguage(), cache.getLanguagesJoined(), getCacheDuration());
							response = (PhrasebookResponse) request.execute();
						}
					}

					if (response == null) {
						pbResult.extras = new ArrayList<PhraseEntry>();
						pbResult.categories = new ArrayList<CategoryItemBase>();						
					} else {
						// Merge server results into the recent and the cached phrases
						Set<Integer> toMerge = new HashSet<Integer>();
						toMerge.addAll(recentPhrases.keySet());
						toMerge.addAll(cachedPhrases.keySet());					
						Map<Integer, CategoryItemBase> mergedResponse = response.getCategoryMap();
						List<CategoryItemBase> favoritePhrases = new ArrayList<CategoryItemBase>(recentPhrases.size());
						List<PhraseEntry> updateCache = new ArrayList<PhraseEntry>(cachedPhrases.size());
						for (Integer merge : toMerge) {
							CategoryItemBase item = mergedResponse.get(merge);
							// Ids missing from the response, or mapped to a non-phrase item, are
							// dropped from both lists.
							if (item != null && item.getItemType() == CategoryItemBase.ECategoryItemType.PHRASE) {
								SpannedPhrase phrase = (SpannedPhrase)item;
								if (recentPhrases.containsKey(merge)) {
									PhraseKey key = recentPhrases.get(merge);
									phrase.setFavorite(key.getBookId());
									phrase.setCategory(Integer.valueOf(key.getCategoryId()));
									favoritePhrases.add(phrase);
								}
								if (cachedPhrases.containsKey(merge)) {
									PhraseEntry text = cachedPhrases.get(merge);
									phrase.setFavorite(text.getPhraseBookId());
									phrase.setCategory(Integer.valueOf(text.getCategoryId()));
									// The favorite entry is updated in place with the server
									// phrase and returned in extras.
									text.setPhrase(phrase);
									updateCache.add(text);
								}
							}
						}
						pbResult.extras = updateCache;
						pbResult.categories = favoritePhrases;
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					pbResult = null;
				}
				return pbResult;
			}

			protected void deliverResult(PhraseBookResult result) {
				super.onPostExecute(result);
				if (listener != null)
					listener.onRemoved(result);
			}
		};
	}	
	
	/**
	 * Shared by fetchUsers, createCategoryTask and fetchLanguageBooks; each of them calls
	 * getCacheDuration before this, so cacheEnabled is set by the time it is read here.
	 */
	private PhrasebookResponse requestPhrasebook(Uri.Builder builder, int cacheDuration) throws EnvironmentException, IOException {
		PhrasebookResponse response = new RevisionListRequest(buildUrl(builder, cacheEnabled), cacheDuration).execute();
		if (response == null || !response.isSuccessful() || !StringHelper.isEmpty((CharSequence) response.getErrorBody())) {
			// Offline cache expired or not available, use live version 
			response = new RevisionListRequest(buildUrl(builder, false), cacheDuration).execute();
		}
		return response;
	}	
	
	private String buildUrl(Uri.Builder builder, boolean useCache) {
		return buildUrl(builder, useCache, false);
	}
	
	/**
	 * multiPath picks the headers URL over the phrasebook URL for the chosen cache mode. The
	 * builder's string is appended as an already encoded path, so segments escaped by appendPath
	 * are not escaped twice.
	 */
	private String buildUrl(Uri.Builder builder, boolean useCache, boolean multiPath) {
		String baseUrl = !multiPath ? getProfile().getOption().getPhrasebookUrls(useCache).getPhrasebookUrl() : getProfile().getOption().getPhrasebookUrls(useCache).getHeadersUrl();
		Uri.Builder packageUrl = Uri.parse(baseUrl).buildUpon();
		if (builder != null)
			packageUrl.appendEncodedPath(builder.toString());

		return packageUrl.build().toString();
	}

    public List<PhraseKey> listRecentPhrases() {
		// RecentPhraseBuilder reads columns by fixed index, so the order of getColumnList must
		// match those index fields.
		final String sql = String.format("SELECT %s FROM %s", recentPhrasesTable.getColumnList(), recentPhrasesTable.getTableName());
		List<PhraseKey> entries = query(sql, new RecentPhraseBuilder());
		return entries;
    }
    
    public boolean hasEntries() {
		return hasRecords();
    }
    
    public void clearTable() throws DBaseException {
    	// Drops the table itself, not just its rows.
    	final String sql = String.format("DROP TABLE %s", recentPhrasesTable.getTableName());
		executeSql(sql);
    }
	
	private static class RecentPhraseBuilder implements IEntryBuilder {
		@Override
		public Object build(Cursor cs, IDbContext context) {
			return buildPhrase(cs, context);
		}
		
		/**
		 * Maps one cursor row to a PhraseKey, reading each column by the index stored in
		 * recentPhrasesTable.
		 */
		public PhraseKey buildPhrase(Cursor cs, IDbContext context) {
			PhrasebookTable table = recentPhrasesTable;
			PhraseKey entry = new PhraseKey();
			entry.setItemId(cs.getInt(table.idColumn.index));
			entry.setBookId(cs.getInt(table.phrasebookId.index));
			entry.setCategoryId(cs.getInt(table.category.index));
			entry.setPhraseId(cs.getInt(table.phrase.index));
			return entry;
		}
	}
}
