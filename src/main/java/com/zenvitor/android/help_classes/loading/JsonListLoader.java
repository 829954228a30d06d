/*
 * Fetches a JSON array of entries for one PrivacyOption, turns each object element into a V
 * through parseEntry, and keeps the raw response body in the TWeb table under a key derived from
 * the option. Subclasses read the stored body back through getCache and decide with isCacheValid
 * whether it is fresh enough. RequestRetrier is an inner class, so it uses this loader's
 * parseList, cache key and store. It tries the request several times and saves the body only when
 * the parse gives at least one entry.
 */
package com.zenvitor.android.help_classes.loading;

import android.text.TextUtils;

import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;
import com.zenvitor.android.chat.db.TWebDataAccess;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.rest.request.GetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a JSON array of entries for a privacy option and stores the raw body in the TWeb table
 * under the option's key.
 */
abstract class JsonListLoader<V extends JsonEntry> extends ProfileHolder {
    private final PrivacyOption requestSource;
    private final TWebDataAccess cacheStore;

    JsonListLoader(PrivacyOption requestSource, ProfileContext profileSource) {
        super(profileSource);
        // The store is built from the profile's audio client; getCache and RequestRetrier both
        // read and write through it.
        cacheStore = new TWebDataAccess(profileSource.getAudioClient());
        this.requestSource = requestSource;
    }

    protected StoredEntry getCache() {
        return cacheStore.getByState(getCacheKey());
    }

    PrivacyOption getSource() {
        return requestSource;
    }

    protected String getCacheKey() {
        return getSource().getKey();
    }

    protected boolean isCacheValid(StoredEntry cache, long timeout) {
        if (cache == null || TextUtils.isEmpty(cache.getData()))
            return false;
        // Timestamps are stored with System.nanoTime, so age is a plain difference. Example: with
        // a timeout of 60000 ms and a body saved 30 s ago, elapsed is 30,000,000,000 ns, which is
        // 30000 ms, so the cache is valid. A negative difference counts as invalid.
        long elapsed = System.nanoTime() - cache.getTimestamp();
        return elapsed >= 0 && TimeUnit.MILLISECONDS.convert(elapsed, TimeUnit.NANOSECONDS) < timeout;
    }

    protected List<V> parseList(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            List<V> list = new ArrayList<V>();
            // Elements that are not JSON objects make optJSONObject return null and are skipped,
            // so the list can be shorter than the array.
            for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                JSONObject jsonEntry = jsonArray.optJSONObject(i);
                if (jsonEntry != null)
                    list.add(parseEntry(jsonEntry));
            }
            // Runs only after a full parse; a JSONException skips it and ends in the empty list
            // below.
            onParsed(list);
            return list;
        } catch (JSONException e) {
            LogWriter.logException(e);
        }
        // Malformed JSON gives an empty list, never null, which executeWithRetry treats like an
        // empty reply.
        return new ArrayList<V>();
    }

    protected abstract V parseEntry(JSONObject jsonEntry);

    protected void onParsed(List<V> items) {
    }

    protected static String cacheKeyFor(PrivacyOption source, String code) {
        return joinKey(source.getKey(), code);
    }

    protected static String joinKey(String partA, String partB) {
        // Example: joinKey("lang", "ru") gives "lang_ru", while joinKey("lang", "") or a null
        // second part gives just "lang".
        return !TextUtils.isEmpty(partB) ? partA + "_" + partB : partA;
    }

    class RequestRetrier<Req extends GetRequest<Resp, ProfileSource>, Resp extends ResponseJson> {
        private final int retries;

        public RequestRetrier(int retries) {
            this.retries = retries;
        }

        /**
         * Makes at most retries attempts, with no pause between them, and returns at the first
         * non-empty parse whose body was saved. When no attempt succeeds it returns the entries
         * from the last attempt that parsed a body. Example: with 3 retries, if the first parse
         * gives 5 entries but the save throws and the next two responses are null, those 5 entries
         * are returned. With 0 retries the result is an empty list.
         */
        protected List<V> executeWithRetry(Req request) {
            List<V> entries = new ArrayList<V>();
            for (int i = retries; i > 0; --i) {
                try {
                    ResponseJson response = request.execute();
                    // A null or unsuccessful response just uses up one attempt; entries keeps its
                    // earlier value.
                    if (response == null || !response.isSuccessful())
                        continue;
                    String body = response.bodyAsString();
                    LogWriter.logDebug(AppConfig.instance.getNetworkConfig().isLogEnabled(), body);
                    entries = parseList(body);
                    // an empty result or a failed cache write leads to another attempt
                    if (entries != null && !entries.isEmpty()) {
                        try {
                            // The saved entry carries this loader's cache key and the current
                            // nanoTime, which isCacheValid later measures age from.
                            StoredEntry cacheEntry = new StoredEntry(-1, 0, getCacheKey(), body, System.nanoTime());
                            cacheStore.save(cacheEntry);
                            return entries;
                        } catch (Exception e) {
                            LogWriter.logException(e);
                        }
                    }
                } catch (Exception e) {
                    LogWriter.logException(e);
                }
            }
            return entries;
        }
    }
}
